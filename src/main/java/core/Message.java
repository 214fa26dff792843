package core;

import java.util.Hashtable;

/**
 * One line from the server, "ACTION&key=value&key=value...".
 */
public class Message {
    private int action;
    private Hashtable values = new Hashtable();

    public Message(String line) {
        String[] parts = BaseGame.splitString(line, "&");
        action = Integer.parseInt(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                values.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
    }

    public int getAction() {
        return action;
    }

    /**
     * Null when the line has no such key.
     */
    public String getString(String key) {
        return (String) values.get(key);
    }

    /**
     * 0 when the line has no such key.
     */
    public int getInt(String key) {
        String s = getString(key);
        return s == null ? 0 : Integer.parseInt(s);
    }
}
