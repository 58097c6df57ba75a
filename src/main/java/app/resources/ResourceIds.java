/*
 * Holds fixed integer tables and numeric positions into them as static constants, with no methods
 * and no state beyond these fields. Each xxxAttrIds array lists integers in ascending order, and
 * each xxxAttrIndexN constant holds the number N, which always falls inside the bounds of the
 * array sharing its prefix, so callers can write textAttrIds[textAttrIndex124] to reach that slot.
 * The two kinds of field line up only by position. Inserting or removing an array entry shifts
 * every later slot, and the matching index constants must then be renumbered by hand.
 */
package app.resources;

/**
 * Final with no declared constructor, so Java supplies a public no-argument one; an instance would
 * carry nothing, since every member is a static field read through the class name.
 */
public final class ResourceIds{
    /**
     * Each int constant here is a compile-time constant, so its value is copied into every class
     * that reads it when that class is compiled; after changing one, those readers must be rebuilt
     * or they keep the old number. Families are interleaved in declaration order, so find a family
     * by its prefix rather than by position.
     */
    public static final int toolbarAttrIndex3 = 3;
    /**
     * Text constants run from 0 to 124; textAttrIds holds 125 entries, so textAttrIndex124 names
     * its final slot and any higher index would throw ArrayIndexOutOfBoundsException.
     */
    public static final int textAttrIndex116 = 116;
    /**
     * Input constants, split between here and further down, cover every slot from 0 through 22 of
     * the 23-entry inputAttrIds, with no gaps.
     */
    public static final int inputAttrIndex12 = 12;
    /**
     * Search constants likewise cover 0 through 13, every slot of the 14-entry searchAttrIds.
     */
    public static final int searchAttrIndex5 = 5;
    public static final int toolbarAttrIndex4 = 4;
    public static final int textAttrIndex117 = 117;
    public static final int inputAttrIndex13 = 13;
    public static final int searchAttrIndex6 = 6;
    /**
     * Only two motion slots are named, 0 and 40, the first and last of the 41-entry motionAttrIds;
     * slots 1 to 39 have no constant.
     */
    public static final int motionAttrIndex0 = 0;
    public static final int toolbarAttrIndex5 = 5;
    public static final int textAttrIndex118 = 118;
    public static final int inputAttrIndex14 = 14;
    public static final int searchAttrIndex7 = 7;
    public static final int motionAttrIndex40 = 40;
    public static final int textAttrIndex119 = 119;
    public static final int inputAttrIndex15 = 15;
    public static final int searchAttrIndex8 = 8;
    /**
     * Dialog constants 0 to 7 cover all eight entries of dialogAttrIds.
     */
    public static final int dialogAttrIndex0 = 0;
    public static final int textAttrIndex120 = 120;
    public static final int inputAttrIndex16 = 16;
    public static final int searchAttrIndex9 = 9;
    /**
     * Tooltip constants 0 to 2 cover all three entries of tooltipAttrIds.
     */
    public static final int tooltipAttrIndex0 = 0;
    public static final int dialogAttrIndex1 = 1;
    public static final int textAttrIndex121 = 121;
    public static final int inputAttrIndex17 = 17;
    public static final int searchAttrIndex10 = 10;
    public static final int tooltipAttrIndex1 = 1;
    public static final int dialogAttrIndex2 = 2;
    public static final int textAttrIndex122 = 122;
    public static final int inputAttrIndex18 = 18;
    public static final int searchAttrIndex11 = 11;
    public static final int tooltipAttrIndex2 = 2;
    public static final int dialogAttrIndex3 = 3;
    public static final int textAttrIndex123 = 123;
    public static final int inputAttrIndex19 = 19;
    public static final int searchAttrIndex12 = 12;
    public static final int dialogAttrIndex4 = 4;
    public static final int textAttrIndex124 = 124;
    public static final int inputAttrIndex20 = 20;
    public static final int searchAttrIndex13 = 13;
    public static final int carouselAttrIndex0 = 0;
    public static final int dialogAttrIndex5 = 5;
    public static final int inputAttrIndex21 = 21;
    public static final int carouselAttrIndex1 = 1;
    public static final int dialogAttrIndex6 = 6;
    /**
     * progressAttrIds has one entry, so 0 is its only valid index.
     */
    public static final int progressAttrIndex0 = 0;
    public static final int inputAttrIndex22 = 22;
    /**
     * Preference constants name slots 0 to 5, 11, 12 and 16 to 19 of the 20-entry
     * preferenceAttrIds; slots 6 to 10 and 13 to 15 are unnamed.
     */
    public static final int preferenceAttrIndex0 = 0;
    public static final int carouselAttrIndex2 = 2;
    public static final int dialogAttrIndex7 = 7;
    public static final int preferenceAttrIndex1 = 1;
    public static final int spinnerAttrIndex0 = 0;
    /**
     * Menu names only slots 1, 5, 7 and 8 of its nine entries, so menuAttrIds[0] is reachable only
     * through a literal index.
     */
    public static final int menuAttrIndex1 = 1;
    public static final int preferenceAttrIndex2 = 2;
    /**
     * Range constants name slots 1 to 3 of the four-entry rangeAttrIds; slot 0 has none.
     */
    public static final int rangeAttrIndex1 = 1;
    public static final int spinnerAttrIndex1 = 1;
    public static final int menuAttrIndex5 = 5;
    public static final int preferenceAttrIndex3 = 3;
    public static final int rangeAttrIndex2 = 2;
    public static final int spinnerAttrIndex2 = 2;
    public static final int menuAttrIndex7 = 7;
    public static final int preferenceAttrIndex4 = 4;
    public static final int rangeAttrIndex3 = 3;
    public static final int spinnerAttrIndex3 = 3;
    public static final int menuAttrIndex8 = 8;
    public static final int preferenceAttrIndex5 = 5;
    public static final int preferenceAttrIndex11 = 11;
    public static final int sliderAttrIndex0 = 0;
    /**
     * Switch constants 0 to 8 cover all nine entries of switchAttrIds.
     */
    public static final int switchAttrIndex0 = 0;
    /**
     * Badge names slots 0 and 2 of its three entries; slot 1 is unnamed.
     */
    public static final int badgeAttrIndex0 = 0;
    public static final int preferenceAttrIndex12 = 12;
    public static final int sliderAttrIndex1 = 1;
    public static final int switchAttrIndex1 = 1;
    public static final int badgeAttrIndex2 = 2;
    public static final int preferenceAttrIndex16 = 16;
    public static final int sliderAttrIndex2 = 2;
    public static final int switchAttrIndex2 = 2;
    public static final int preferenceAttrIndex17 = 17;
    public static final int sliderAttrIndex3 = 3;
    public static final int switchAttrIndex3 = 3;
    public static final int dividerAttrIndex0 = 0;
    public static final int preferenceAttrIndex18 = 18;
    public static final int switchAttrIndex4 = 4;
    public static final int dividerAttrIndex1 = 1;
    public static final int preferenceAttrIndex19 = 19;
    public static final int listAttrIndex0 = 0;
    public static final int switchAttrIndex5 = 5;
    public static final int listAttrIndex1 = 1;
    public static final int switchAttrIndex6 = 6;
    /**
     * Drawer constants 0 to 16 cover all 17 entries of drawerAttrIds.
     */
    public static final int drawerAttrIndex0 = 0;
    /**
     * Layout names slot 0, slot 4 and the unbroken run 27 through 53; layoutAttrIds holds 54
     * entries, so layoutAttrIndex53 is its last slot, while slots 1 to 3 and 5 to 26 have no
     * constant.
     */
    public static final int layoutAttrIndex0 = 0;
    public static final int listAttrIndex2 = 2;
    public static final int switchAttrIndex7 = 7;
    public static final int drawerAttrIndex1 = 1;
    public static final int layoutAttrIndex4 = 4;
    public static final int listAttrIndex3 = 3;
    public static final int switchAttrIndex8 = 8;
    public static final int drawerAttrIndex2 = 2;
    public static final int layoutAttrIndex27 = 27;
    public static final int listAttrIndex4 = 4;
    public static final int drawerAttrIndex3 = 3;
    public static final int layoutAttrIndex28 = 28;
    /**
     * Theme constants name slots 0 to 3, 7, 9, 10, 12 to 15, 17, 20, 22 and 25 to 28 of the
     * 29-entry themeAttrIds.
     */
    public static final int themeAttrIndex0 = 0;
    public static final int listAttrIndex5 = 5;
    /**
     * Tab names slots 0 and 3 of its four entries.
     */
    public static final int tabAttrIndex0 = 0;
    public static final int drawerAttrIndex4 = 4;
    public static final int layoutAttrIndex29 = 29;
    public static final int themeAttrIndex1 = 1;
    public static final int listAttrIndex6 = 6;
    public static final int tabAttrIndex3 = 3;
    public static final int drawerAttrIndex5 = 5;
    public static final int layoutAttrIndex30 = 30;
    public static final int themeAttrIndex2 = 2;
    public static final int drawerAttrIndex6 = 6;
    public static final int layoutAttrIndex31 = 31;
    public static final int themeAttrIndex3 = 3;
    /**
     * Button constants name slots 1 to 14, 17 and 18 of the 21-entry buttonAttrIds, leaving 0, 15,
     * 16, 19 and 20 unnamed.
     */
    public static final int buttonAttrIndex1 = 1;
    public static final int chipAttrIndex0 = 0;
    public static final int drawerAttrIndex7 = 7;
    public static final int layoutAttrIndex32 = 32;
    public static final int themeAttrIndex7 = 7;
    public static final int buttonAttrIndex2 = 2;
    public static final int chipAttrIndex1 = 1;
    public static final int drawerAttrIndex8 = 8;
    public static final int layoutAttrIndex33 = 33;
    public static final int themeAttrIndex9 = 9;
    public static final int buttonAttrIndex3 = 3;
    public static final int drawerAttrIndex9 = 9;
    public static final int layoutAttrIndex34 = 34;
    public static final int themeAttrIndex10 = 10;
    public static final int buttonAttrIndex4 = 4;
    /**
     * Card constants 0 to 5 cover all six entries of cardAttrIds.
     */
    public static final int cardAttrIndex0 = 0;
    public static final int drawerAttrIndex10 = 10;
    public static final int layoutAttrIndex35 = 35;
    public static final int themeAttrIndex12 = 12;
    public static final int buttonAttrIndex5 = 5;
    public static final int cardAttrIndex1 = 1;
    public static final int drawerAttrIndex11 = 11;
    public static final int layoutAttrIndex36 = 36;
    public static final int themeAttrIndex13 = 13;
    public static final int buttonAttrIndex6 = 6;
    public static final int cardAttrIndex2 = 2;
    public static final int drawerAttrIndex12 = 12;
    public static final int layoutAttrIndex37 = 37;
    public static final int themeAttrIndex14 = 14;
    public static final int buttonAttrIndex7 = 7;
    public static final int cardAttrIndex3 = 3;
    public static final int drawerAttrIndex13 = 13;
    public static final int layoutAttrIndex38 = 38;
    public static final int themeAttrIndex15 = 15;
    public static final int buttonAttrIndex8 = 8;
    public static final int cardAttrIndex4 = 4;
    public static final int drawerAttrIndex14 = 14;
    public static final int layoutAttrIndex39 = 39;
    public static final int themeAttrIndex17 = 17;
    public static final int buttonAttrIndex9 = 9;
    public static final int cardAttrIndex5 = 5;
    public static final int drawerAttrIndex15 = 15;
    public static final int layoutAttrIndex40 = 40;
    public static final int themeAttrIndex20 = 20;
    public static final int buttonAttrIndex10 = 10;
    public static final int drawerAttrIndex16 = 16;
    public static final int layoutAttrIndex41 = 41;
    public static final int themeAttrIndex22 = 22;
    public static final int buttonAttrIndex11 = 11;
    public static final int inputAttrIndex0 = 0;
    public static final int layoutAttrIndex42 = 42;
    public static final int themeAttrIndex25 = 25;
    public static final int buttonAttrIndex12 = 12;
    public static final int inputAttrIndex1 = 1;
    /**
     * Navigation constants 0 to 4 cover all five entries of navigationAttrIds.
     */
    public static final int navigationAttrIndex0 = 0;
    public static final int layoutAttrIndex43 = 43;
    public static final int themeAttrIndex26 = 26;
    public static final int buttonAttrIndex13 = 13;
    public static final int inputAttrIndex2 = 2;
    public static final int navigationAttrIndex1 = 1;
    public static final int layoutAttrIndex44 = 44;
    public static final int themeAttrIndex27 = 27;
    public static final int buttonAttrIndex14 = 14;
    public static final int inputAttrIndex3 = 3;
    public static final int navigationAttrIndex2 = 2;
    public static final int layoutAttrIndex45 = 45;
    public static final int themeAttrIndex28 = 28;
    public static final int buttonAttrIndex17 = 17;
    public static final int inputAttrIndex4 = 4;
    public static final int navigationAttrIndex3 = 3;
    public static final int layoutAttrIndex46 = 46;
    public static final int buttonAttrIndex18 = 18;
    public static final int inputAttrIndex5 = 5;
    public static final int navigationAttrIndex4 = 4;
    public static final int layoutAttrIndex47 = 47;
    public static final int backgroundAttrIndex0 = 0;
    public static final int inputAttrIndex6 = 6;
    public static final int layoutAttrIndex48 = 48;
    public static final int textAttrIndex0 = 0;
    public static final int inputAttrIndex7 = 7;
    public static final int searchAttrIndex0 = 0;
    public static final int layoutAttrIndex49 = 49;
    public static final int shadowAttrIndex0 = 0;
    public static final int textAttrIndex1 = 1;
    public static final int inputAttrIndex8 = 8;
    public static final int searchAttrIndex1 = 1;
    public static final int layoutAttrIndex50 = 50;
    public static final int textAttrIndex84 = 84;
    public static final int inputAttrIndex9 = 9;
    public static final int searchAttrIndex2 = 2;
    public static final int layoutAttrIndex51 = 51;
    /**
     * Toolbar names slots 0 and 2 to 5 of the six-entry toolbarAttrIds; slot 1 has no constant.
     */
    public static final int toolbarAttrIndex0 = 0;
    public static final int textAttrIndex114 = 114;
    public static final int inputAttrIndex10 = 10;
    public static final int searchAttrIndex3 = 3;
    public static final int layoutAttrIndex52 = 52;
    public static final int toolbarAttrIndex2 = 2;
    public static final int textAttrIndex115 = 115;
    public static final int inputAttrIndex11 = 11;
    public static final int searchAttrIndex4 = 4;
    public static final int layoutAttrIndex53 = 53;
    /**
     * Every array lists its values in strictly ascending order, and slots count from 0 in that
     * order; inserting a value that keeps the order pushes each later value up one slot, so every
     * same-prefix index constant at or past that point must rise by one. final fixes only the
     * array reference: elements can still be assigned through it, and all readers share the one
     * array.
     */
    public static final int[] themeAttrIds = {
            2130968650, 2130968657, 2130968658, 2130969016, 2130969017, 2130969018, 2130969019,
            2130969020, 2130969021, 2130969058, 2130969076, 2130969077, 2130969106, 2130969202,
            2130969208, 2130969216, 2130969217, 2130969220, 2130969236, 2130969289, 2130969442,
            2130969515, 2130969562, 2130969571, 2130969572, 2130969738, 2130969741, 2130969841,
            2130969851
    };
    /**
     * Single-entry arrays such as this one accept only index 0; backgroundAttrIndex0 and
     * shadowAttrIndex0 are their only constants.
     */
    public static final int[] backgroundAttrIds = {16842931};
    public static final int[] shadowAttrIds = {16843071};
    /**
     * The first two values equal slots 0 and 1 of themeAttrIds, while 2130969202 is slot 13 there
     * but slot 3 here, so theme and toolbar indexes are not interchangeable.
     */
    public static final int[] toolbarAttrIds = {2130968650, 2130968657, 2130968975, 2130969202, 2130969741, 2130969851};
    public static final int[] dialogAttrIds = {16842994, 2130968717, 2130968718, 2130969418, 2130969419, 2130969512, 2130969676, 2130969695};
    public static final int[] rangeAttrIds = {16843033, 2130969716, 2130969839, 2130969840};
    public static final int[] sliderAttrIds = {16843074, 2130969836, 2130969837, 2130969838};
    /**
     * 16842804 opens both listAttrIds and buttonAttrIds at slot 0, yet only listAttrIndex0 is
     * declared; equal index values such as listAttrIndex1 and buttonAttrIndex1 still point into
     * different arrays.
     */
    public static final int[] listAttrIds = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] buttonAttrIds = {16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130969088, 2130969089, 2130969090, 2130969091, 2130969093, 2130969094, 2130969095, 2130969096, 2130969152, 2130969174, 2130969182, 2130969312, 2130969412, 2130969789, 2130969818};
    /**
     * Largest table: two values below 2130968576 followed by 123 more. textAttrIndex84 is the only
     * named slot between 1 and 114.
     */
    public static final int[] textAttrIds = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968610, 2130968616, 2130968617, 2130968618, 2130968619, 2130968642, 2130968686, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968720, 2130968721, 2130968911, 2130968918, 2130968981, 2130968982, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968995, 2130968996, 2130969004, 2130969029, 2130969072, 2130969073, 2130969074, 2130969078, 2130969080, 2130969098, 2130969099, 2130969103, 2130969104, 2130969105, 2130969216, 2130969233, 2130969414, 2130969415, 2130969416, 2130969417, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969537, 2130969538, 2130969539, 2130969561, 2130969563, 2130969588, 2130969590, 2130969591, 2130969592, 2130969656, 2130969657, 2130969658, 2130969659, 2130969713, 2130969714, 2130969750, 2130969800, 2130969802, 2130969803, 2130969804, 2130969806, 2130969807, 2130969808, 2130969809, 2130969813, 2130969814, 2130969853, 2130969854, 2130969855, 2130969856, 2130969894, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913};
    public static final int[] progressAttrIds = {2130968629};
    public static final int[] spinnerAttrIds = {16843015, 2130968715, 2130968722, 2130968723};
    public static final int[] switchAttrIds = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969077, 2130969079, 2130969491, 2130969671};
    /**
     * 16842931 at slot 0 is also the sole entry of backgroundAttrIds, reached there by
     * backgroundAttrIndex0 and here by tabAttrIndex0.
     */
    public static final int[] tabAttrIds = {16842931, 16842996, 16842997, 16843137};
    public static final int[] chipAttrIds = {16843436, 16843437};
    public static final int[] cardAttrIds = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 16842766, 16842960, 16843156, 16843230 and 16843231 also appear in cardAttrIds but at other
     * positions; for example, 16843156 is slot 4 here and slot 2 there.
     */
    public static final int[] inputAttrIds = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968632, 2130969015, 2130969226, 2130969227, 2130969519, 2130969669, 2130969858};
    public static final int[] menuAttrIds = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969567, 2130969736};
    /**
     * 16843126 at slot 0 here is slot 1 of navigationAttrIds.
     */
    public static final int[] badgeAttrIds = {16843126, 16843465, 2130969528};
    public static final int[] dividerAttrIds = {2130969530, 2130969536};
    public static final int[] drawerAttrIds = {16842970, 16843039, 16843296, 16843364, 2130968968, 2130969007, 2130969066, 2130969190, 2130969228, 2130969313, 2130969586, 2130969587, 2130969654, 2130969655, 2130969737, 2130969745, 2130969897};
    /**
     * The last value, 2130969562, also sits at slot 22 of themeAttrIds and slot 41 of
     * layoutAttrIds, so navigationAttrIndex4, themeAttrIndex22 and layoutAttrIndex41 reach the
     * same number through three different positions.
     */
    public static final int[] navigationAttrIds = {16842930, 16843126, 16843131, 16843362, 2130969562};
    public static final int[] searchAttrIds = {16843044, 16843045, 16843074, 2130969675, 2130969715, 2130969748, 2130969749, 2130969751, 2130969830, 2130969831, 2130969832, 2130969864, 2130969869, 2130969870};
    /**
     * The final four values also end buttonAttrIds. Here they sit at slots 16 to 19, all named,
     * and there at slots 15, 16, 19 and 20, none of which has a constant.
     */
    public static final int[] preferenceAttrIds = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16844165, 2130968784, 2130968785, 2130968786, 2130969174, 2130969182, 2130969789, 2130969818};
    public static final int[] layoutAttrIds = {16842927, 16842964, 16843072, 16843087, 2130968716, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968772, 2130968773, 2130968774, 2130968775, 2130968795, 2130968800, 2130968831, 2130968832, 2130968838, 2130968861, 2130968862, 2130968883, 2130968976, 2130968977, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969442, 2130969443, 2130969483, 2130969492, 2130969513, 2130969514, 2130969562, 2130969738, 2130969739, 2130969740, 2130969841, 2130969843, 2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850};
    /**
     * Layout and motion share the run 2130968752 through 2130968761, at slots 5 to 14 in
     * layoutAttrIds and 6 to 15 here, so an index taken from one family is off by one in the
     * other.
     */
    public static final int[] motionAttrIds = {16842752, 16842964, 16842970, 2130968727, 2130968735, 2130968736, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968772, 2130968773, 2130968774, 2130968775, 2130968800, 2130968831, 2130968832, 2130968838, 2130968849, 2130968851, 2130968852, 2130968853, 2130968861, 2130968862, 2130968883, 2130968887, 2130968888, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130969532, 2130969535, 2130969821};
    /**
     * 16842964 opens this array but sits at slot 1 of both layoutAttrIds and motionAttrIds, where
     * no constant names that slot.
     */
    public static final int[] tooltipAttrIds = {16842964, 2130968659, 2130968660};
    /**
     * 16842994 at slot 1 here is slot 0 of dialogAttrIds, reached there through dialogAttrIndex0.
     */
    public static final int[] carouselAttrIds = {16842960, 16842994, 16842995};
}
