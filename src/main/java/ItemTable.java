/**
 * Item slots shared by all levels. Each level cycles its own range of slots
 * (LevelData.firstItemSlots to LevelData.lastItemSlots). typeIdsA holds the sub-image ids of the
 * items of level type 0 and typeIdsB those of type 1; values holds the points of each slot.
 */
public final class ItemTable {
    /**
     * Slot 4 holds 21, the ducking pickup, which Level places on every fifth turn of its slot.
     */
    public static int[] typeIdsA = {
            10, 11, 12, 13, 21,
            14, 15, 16, 17, 18,
            19, 20, 22, 25, 26,
            27, 28, 29, 30, 31 };
    public static int[] typeIdsB = {
            68, 69, 70, 71, 72,
            73, 74, 75, 76, 77,
            78, 79, 80, 81, 82,
            83, 84, 85, 86, 87 };
    public static int[] values = {
            100, 150, 200, 250, 300,
            400, 500, 700, 900, 1200,
            1500, 2000, 2500, 3000, 4000,
            5000, 6000, 8000, 10000, 12000 };
}
