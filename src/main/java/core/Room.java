package core;

/**
 * The table: two seats, numbered 0 and 1.
 */
public class Room {
    public static final int seatCount = 2;
}
