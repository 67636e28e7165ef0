/**
 * Static per-level tables of 20 entries each, indexed by level number, plus sets of object ids.
 * GameScreen reads levelTypes at the current level index. isFree reports whether an id is absent
 * from the checked sets, and SpriteRenderer.load uses it to choose which image files to load.
 */
public final class LevelData {

    public static int levelCount = 20;
    public static int[] levelTypes = {
            0, 1, 1, 0, 2,
            1, 0, 0, 1, 3,
            1, 0, 1, 1, 3,
            0, 0, 1, 1, 3 };
    public static int[] levelModes = {
            0, 1, 0, 1, 2,
            1, 0, 1, 1, 3,
            0, 1, 0, 1, 3,
            1, 0, 1, 1, 3 };
    public static int[] targets = {
            10000, 5, 50000, 1, 0,
            10, 80000, 15, 1, 0,
            200000, 20, 600000, 1, 0,
            25, 1130000, 30, 1, 0 };
    /**
     * Entries 4, 9, 14 and 19 are -1 here and in lastItemSlots, the same entries where targets is
     * 0.
     */
    public static int[] firstItemSlots = {
            0, 0, 0, 0, -1,
            0, 4, 4, 4, -1,
            4, 6, 6, 8, -1,
            9, 9, 9, 9, -1 };
    public static int[] lastItemSlots = {
            5, 7, 5, 10, -1,
            7, 10, 12, 12, -1,
            12, 14, 14, 16, -1,
            18, 17, 17, 18, -1 };
    public static int[] bonusItemIds = {
            0, 35, 0, 19, 0,
            27, 0, 21, 13, 0, 0,
            39, 0, 10, 0, 19, 0,
            15, 29, 0 };
    public static int[] frameGroupsB = {
            45, 46, 47, 48, 0,
            49, 50, 51, 52, 0, 53,
            54, 55, 56, 0, 57,
            58, 59, 60, 0 };
    /**
     * An id may sit in several sets: 21 is in solidIds and softIds, and 34 is in spikeIds and
     * passIds.
     */
    public static int[] solidIds = {
            1, 2, 3, 4, 28,
            29, 32, 33, 21, 22,
            23, 48, 51 };
    public static int[] softIds = {
            1, 2, 28, 29, 21,
            22, 23, 48, 51 };
    private static int[] spikeIds = {
            34, 37 };
    public static int[] wallIds = {
            16, 17, 30, 31, 13,
            14, 24, 25, 26, 47, 50 };
    public static int[] pickupIds = {
            35, 36 };
    private static int[] passIds = {
            0, 15, 18, 19, 38,
            41, 46, 34, 35,
            36, 37 };

    /**
     * Scans solid, spike, wall, pickup and pass ids in turn and returns false at the first match,
     * so 34 gives false and 5 gives true; softIds is not consulted.
     */
    public static boolean isFree(int objId) {

        for (int objIdx = 0; objIdx < solidIds.length; objIdx++) {
            if (solidIds[objIdx] == objId) {
                return false;
            }
        }

        for (int objIdx = 0; objIdx < spikeIds.length; objIdx++) {
            if (spikeIds[objIdx] == objId) {
                return false;
            }
        }

        for (int objIdx = 0; objIdx < wallIds.length; objIdx++) {
            if (wallIds[objIdx] == objId) {
                return false;
            }
        }

        for (int objIdx = 0; objIdx < pickupIds.length; objIdx++) {
            if (pickupIds[objIdx] == objId) {
                return false;
            }
        }

        for (int objIdx = 0; objIdx < passIds.length; objIdx++) {
            if (passIds[objIdx] == objId) {
                return false;
            }
        }

        return true;
    }
}
