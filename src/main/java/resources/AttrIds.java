/*
 * Holds fixed lookup data with no logic: a long run of int constants, most valued 0 to 29 and a
 * few from 84 to 124, followed by 27 int arrays that one static initializer fills when the class
 * is first used. The constants are compile-time constants, so their values are copied into each
 * class that reads them when that class is compiled. The arrays, by contrast, are reached through
 * their fields at run time. Every array keeps its values in strictly ascending order with no
 * repeats, and several arrays share values.
 */
package resources;

/**
 * Final, so it cannot be subclassed; every member is static and is read straight from the class.
 */
public final class AttrIds {
    /**
     * Values repeat freely across these constants (attrIdA, attrIdH, attrIdP, attrIdU and attrIdZ
     * are all 3), so a value alone cannot tell which constant was meant. A switch using more than
     * one of them as case labels would not compile.
     */
    public static final int attrIdA = 3;
    /**
     * attrIdA0 through attrIdI0 run from 116 to 124 in steps of one, continuing attrIdLowerY0
     * (114) and attrIdLowerZ0 (115). If any of them is used as an index into an array here, only
     * styleableLowerU0, with 125 entries, is long enough to hold 124.
     */
    public static final int attrIdA0 = 116;
    /**
     * attrIdA1 through attrIdK1 run from 12 to 22, one step per letter.
     */
    public static final int attrIdA1 = 12;
    public static final int attrIdA2 = 5;
    public static final int attrIdB = 4;
    public static final int attrIdB0 = 117;
    public static final int attrIdB1 = 13;
    public static final int attrIdB2 = 10;
    public static final int attrIdC = 5;
    public static final int attrIdC0 = 118;
    public static final int attrIdC1 = 14;
    public static final int attrIdC2 = 11;
    public static final int attrIdD0 = 119;
    public static final int attrIdD1 = 15;
    public static final int attrIdD2 = 12;
    public static final int attrIdE = 0;
    public static final int attrIdE0 = 120;
    public static final int attrIdE1 = 16;
    public static final int attrIdE2 = 13;
    public static final int attrIdF = 1;
    public static final int attrIdF0 = 121;
    public static final int attrIdF1 = 17;
    public static final int attrIdF2 = 14;
    public static final int attrIdG = 2;
    public static final int attrIdG0 = 122;
    public static final int attrIdG1 = 18;
    public static final int attrIdG2 = 15;
    public static final int attrIdH = 3;
    public static final int attrIdH0 = 123;
    public static final int attrIdH1 = 19;
    public static final int attrIdI = 4;
    public static final int attrIdI0 = 124;
    public static final int attrIdI1 = 20;
    public static final int attrIdI2 = 0;
    public static final int attrIdJ = 5;
    public static final int attrIdJ1 = 21;
    public static final int attrIdJ2 = 2;
    public static final int attrIdK = 6;
    public static final int attrIdK0 = 0;
    public static final int attrIdK1 = 22;
    public static final int attrIdK2 = 3;
    public static final int attrIdL = 7;
    public static final int attrIdL2 = 4;
    public static final int attrIdM0 = 0;
    public static final int attrIdM1 = 1;
    public static final int attrIdM2 = 5;
    public static final int attrIdN = 1;
    public static final int attrIdN0 = 1;
    public static final int attrIdN1 = 5;
    public static final int attrIdN2 = 6;
    public static final int attrIdO = 2;
    public static final int attrIdO0 = 2;
    public static final int attrIdO1 = 7;
    public static final int attrIdO2 = 7;
    public static final int attrIdP = 3;
    public static final int attrIdP0 = 3;
    public static final int attrIdP1 = 8;
    public static final int attrIdP2 = 8;
    public static final int attrIdQ2 = 9;
    /**
     * The 0-suffixed values do not form one sequence; they restart here at 0 right after attrIdP0
     * is 3.
     */
    public static final int attrIdR = 0;
    public static final int attrIdR0 = 0;
    public static final int attrIdR1 = 0;
    public static final int attrIdR2 = 10;
    public static final int attrIdS = 1;
    public static final int attrIdS0 = 1;
    public static final int attrIdS1 = 2;
    public static final int attrIdS2 = 11;
    public static final int attrIdT = 2;
    public static final int attrIdT0 = 2;
    public static final int attrIdT2 = 12;
    public static final int attrIdU = 3;
    public static final int attrIdU0 = 3;
    public static final int attrIdU1 = 0;
    public static final int attrIdU2 = 13;
    public static final int attrIdV0 = 4;
    public static final int attrIdV1 = 1;
    public static final int attrIdV2 = 14;
    public static final int attrIdW = 0;
    public static final int attrIdW0 = 5;
    public static final int attrIdW2 = 15;
    public static final int attrIdX = 1;
    public static final int attrIdX0 = 6;
    public static final int attrIdX1 = 0;
    public static final int attrIdX2 = 16;
    public static final int attrIdY = 2;
    public static final int attrIdY0 = 7;
    public static final int attrIdY1 = 1;
    public static final int attrIdY2 = 17;
    public static final int attrIdZ = 3;
    public static final int attrIdZ0 = 8;
    public static final int attrIdZ1 = 2;
    public static final int attrIdZ2 = 18;
    public static final int attrIdLowerA0 = 4;
    public static final int attrIdLowerA2 = 3;
    /**
     * attrIdLowerA3 through attrIdLowerK3 run from 19 to 29, the largest small value in the class.
     * The 3-suffixed series then restarts, with attrIdLowerM3 at 0 and attrIdLowerN3 at 4.
     */
    public static final int attrIdLowerA3 = 19;
    public static final int attrIdLowerB = 0;
    public static final int attrIdLowerB0 = 5;
    public static final int attrIdLowerB1 = 0;
    public static final int attrIdLowerB2 = 4;
    public static final int attrIdLowerB3 = 20;
    public static final int attrIdLowerC = 1;
    public static final int attrIdLowerC0 = 6;
    public static final int attrIdLowerC1 = 3;
    public static final int attrIdLowerC2 = 5;
    public static final int attrIdLowerC3 = 21;
    public static final int attrIdLowerD = 2;
    public static final int attrIdLowerD2 = 6;
    public static final int attrIdLowerD3 = 22;
    public static final int attrIdLowerE = 3;
    public static final int attrIdLowerE0 = 1;
    public static final int attrIdLowerE1 = 0;
    public static final int attrIdLowerE2 = 7;
    public static final int attrIdLowerE3 = 23;
    /**
     * From attrIdLowerF (7) to attrIdLowerS (28) the plain lower-case values climb with gaps, for
     * example 7, 9, 10, 12, so a value cannot be worked out from its letter.
     */
    public static final int attrIdLowerF = 7;
    public static final int attrIdLowerF0 = 2;
    public static final int attrIdLowerF1 = 1;
    public static final int attrIdLowerF2 = 8;
    public static final int attrIdLowerF3 = 24;
    public static final int attrIdLowerG = 9;
    public static final int attrIdLowerG0 = 3;
    public static final int attrIdLowerG2 = 9;
    public static final int attrIdLowerG3 = 25;
    public static final int attrIdLowerH = 10;
    public static final int attrIdLowerH0 = 4;
    public static final int attrIdLowerH1 = 0;
    public static final int attrIdLowerH2 = 10;
    public static final int attrIdLowerH3 = 26;
    public static final int attrIdLowerI = 12;
    public static final int attrIdLowerI0 = 5;
    public static final int attrIdLowerI1 = 1;
    public static final int attrIdLowerI2 = 11;
    public static final int attrIdLowerI3 = 27;
    public static final int attrIdLowerJ = 13;
    public static final int attrIdLowerJ0 = 6;
    public static final int attrIdLowerJ1 = 2;
    public static final int attrIdLowerJ2 = 12;
    public static final int attrIdLowerJ3 = 28;
    public static final int attrIdLowerK = 14;
    public static final int attrIdLowerK0 = 7;
    public static final int attrIdLowerK1 = 3;
    public static final int attrIdLowerK2 = 13;
    public static final int attrIdLowerK3 = 29;
    public static final int attrIdLowerL = 15;
    public static final int attrIdLowerL0 = 8;
    public static final int attrIdLowerL1 = 4;
    public static final int attrIdLowerL2 = 14;
    public static final int attrIdLowerM = 17;
    public static final int attrIdLowerM0 = 9;
    public static final int attrIdLowerM1 = 5;
    public static final int attrIdLowerM2 = 15;
    public static final int attrIdLowerM3 = 0;
    public static final int attrIdLowerN = 20;
    public static final int attrIdLowerN0 = 10;
    public static final int attrIdLowerN2 = 16;
    public static final int attrIdLowerN3 = 4;
    public static final int attrIdLowerO = 22;
    public static final int attrIdLowerO0 = 11;
    public static final int attrIdLowerO1 = 0;
    public static final int attrIdLowerP = 25;
    public static final int attrIdLowerP0 = 12;
    public static final int attrIdLowerP1 = 1;
    public static final int attrIdLowerP2 = 0;
    public static final int attrIdLowerP3 = 0;
    public static final int attrIdLowerQ = 26;
    public static final int attrIdLowerQ0 = 13;
    public static final int attrIdLowerQ1 = 2;
    public static final int attrIdLowerQ2 = 1;
    public static final int attrIdLowerQ3 = 1;
    public static final int attrIdLowerR = 27;
    public static final int attrIdLowerR0 = 14;
    public static final int attrIdLowerR1 = 3;
    public static final int attrIdLowerR2 = 2;
    public static final int attrIdLowerR3 = 2;
    public static final int attrIdLowerS = 28;
    public static final int attrIdLowerS0 = 17;
    public static final int attrIdLowerS1 = 4;
    public static final int attrIdLowerS2 = 3;
    public static final int attrIdLowerT0 = 18;
    public static final int attrIdLowerT1 = 5;
    public static final int attrIdLowerT2 = 4;
    public static final int attrIdLowerT3 = 0;
    public static final int attrIdLowerU = 0;
    public static final int attrIdLowerU1 = 6;
    public static final int attrIdLowerU3 = 1;
    public static final int attrIdLowerV0 = 0;
    public static final int attrIdLowerV1 = 7;
    public static final int attrIdLowerV2 = 0;
    public static final int attrIdLowerV3 = 2;
    public static final int attrIdLowerW = 0;
    public static final int attrIdLowerW0 = 1;
    public static final int attrIdLowerW1 = 8;
    public static final int attrIdLowerW2 = 1;
    /**
     * At 84, this is the only value between 30 and 113, and it comes right after attrIdLowerW0 at
     * 1.
     */
    public static final int attrIdLowerX0 = 84;
    public static final int attrIdLowerX1 = 9;
    public static final int attrIdLowerX2 = 2;
    public static final int attrIdLowerY = 0;
    public static final int attrIdLowerY0 = 114;
    public static final int attrIdLowerY1 = 10;
    public static final int attrIdLowerY2 = 3;
    public static final int attrIdLowerZ = 2;
    public static final int attrIdLowerZ0 = 115;
    public static final int attrIdLowerZ1 = 11;
    public static final int attrIdLowerZ2 = 4;
    /**
     * Each array field is final with no initializer, so Java requires the static block below to
     * assign it exactly once. Final fixes only the reference: the elements stay writable, and a
     * write would be seen by every reader.
     */
    public static final int[] styleableLowerA;
    public static final int[] styleableT;
    public static final int[] styleableV;
    public static final int[] styleableX;
    public static final int[] styleableD;
    public static final int[] styleableM;
    public static final int[] styleableQ;
    public static final int[] styleableV2;
    public static final int[] styleableLowerD0;
    public static final int[] styleableLowerU0;
    public static final int[] styleableJ0;
    public static final int[] styleableL0;
    public static final int[] styleableQ0;
    public static final int[] styleableLowerA1;
    public static final int[] styleableLowerD1;
    public static final int[] styleableLowerG1;
    public static final int[] styleableLowerN1;
    public static final int[] styleableL1;
    public static final int[] styleableQ1;
    public static final int[] styleableT1;
    public static final int[] styleableW1;
    public static final int[] styleableLowerO2;
    public static final int[] styleableLowerU2;
    public static final int[] styleableH2;
    public static final int[] styleableLowerL3;
    public static final int[] styleableLowerO3;
    public static final int[] styleableLowerS3;

    static {
        // Runs once, when the class is initialized and before any of its fields can be read.
        // Assigning every blank final array here is what lets the class compile. styleableLowerA
        // has 29 entries, so its indices run from 0 to 28. It shares 2130903192 through 2130903197
        // with styleableH2.
        styleableLowerA = new int[]{
            2130903092, 2130903093, 2130903094, 2130903192, 
            2130903193, 2130903194, 2130903195, 2130903196, 
            2130903197, 2130903211, 2130903216, 2130903217, 
            2130903236, 2130903278, 2130903283, 2130903288, 
            2130903289, 2130903291, 2130903303, 2130903313, 
            2130903352, 2130903364, 2130903381, 2130903385, 
            2130903386, 2130903433, 2130903436, 2130903506, 
            2130903516};
        // A single entry, so 0 is the only valid index. The same value opens styleableLowerA1.
        styleableT = new int[]{
            16842931};
        // A single entry, so 0 is the only valid index.
        styleableV = new int[]{
            16843071};
        // Six entries, all but 2130903172 also found in styleableLowerA.
        styleableX = new int[]{
            2130903092, 2130903093, 2130903172, 2130903278, 
            2130903436, 2130903516};
        // Eight entries. Its first value, 16842994, is also the second value of styleableLowerS3.
        styleableD = new int[]{
            16842994, 2130903126, 2130903127, 2130903341, 
            2130903342, 2130903361, 2130903409, 2130903410};
        // Four entries: one value below 2130903040 followed by three above it.
        styleableM = new int[]{
            16843033, 2130903420, 2130903504, 2130903505};
        // Four entries, ending in the consecutive run 2130903501 to 2130903503.
        styleableQ = new int[]{
            16843074, 2130903501, 2130903502, 2130903503};
        // Seven entries. Its first value, 16842804, is also the first value of styleableLowerD0.
        styleableV2 = new int[]{
            16842804, 16843117, 16843118, 16843119, 
            16843120, 16843666, 16843667};
        // 21 entries. Its last four, 2130903264, 2130903272, 2130903468 and 2130903494, are also
        // the last four of styleableLowerU2.
        styleableLowerD0 = new int[]{
            16842804, 2130903087, 2130903088, 2130903089, 
            2130903090, 2130903091, 2130903221, 2130903222, 
            2130903223, 2130903224, 2130903226, 2130903227, 
            2130903228, 2130903229, 2130903261, 2130903264, 
            2130903272, 2130903321, 2130903335, 2130903468, 
            2130903494};
        // The longest array, with 125 entries, so its indices run from 0 to 124.
        styleableLowerU0 = new int[]{
            16842839, 16842926, 2130903040, 2130903041, 
            2130903042, 2130903043, 2130903044, 2130903045, 
            2130903046, 2130903047, 2130903048, 2130903049, 
            2130903050, 2130903051, 2130903052, 2130903054, 
            2130903055, 2130903056, 2130903057, 2130903058, 
            2130903059, 2130903060, 2130903061, 2130903062, 
            2130903063, 2130903064, 2130903065, 2130903066, 
            2130903067, 2130903068, 2130903069, 2130903070, 
            2130903073, 2130903077, 2130903078, 2130903079, 
            2130903080, 2130903086, 2130903105, 2130903119, 
            2130903120, 2130903121, 2130903122, 2130903123, 
            2130903129, 2130903130, 2130903140, 2130903145, 
            2130903178, 2130903179, 2130903180, 2130903181, 
            2130903182, 2130903183, 2130903184, 2130903185, 
            2130903186, 2130903189, 2130903204, 2130903213, 
            2130903214, 2130903215, 2130903218, 2130903220, 
            2130903231, 2130903232, 2130903233, 2130903234, 
            2130903235, 2130903288, 2130903302, 2130903337, 
            2130903338, 2130903339, 2130903340, 2130903343, 
            2130903344, 2130903345, 2130903346, 2130903347, 
            2130903348, 2130903349, 2130903350, 2130903351, 
            2130903372, 2130903373, 2130903374, 2130903380, 
            2130903382, 2130903389, 2130903390, 2130903391, 
            2130903392, 2130903401, 2130903402, 2130903403, 
            2130903404, 2130903417, 2130903418, 2130903440, 
            2130903479, 2130903480, 2130903481, 2130903482, 
            2130903484, 2130903485, 2130903486, 2130903487, 
            2130903490, 2130903491, 2130903518, 2130903519, 
            2130903520, 2130903521, 2130903528, 2130903530, 
            2130903531, 2130903532, 2130903533, 2130903534, 
            2130903535, 2130903536, 2130903537, 2130903538, 
            2130903539};
        // A single entry, so 0 is the only valid index.
        styleableJ0 = new int[]{
            2130903081};
        // Four entries.
        styleableL0 = new int[]{
            16843015, 2130903124, 2130903131, 2130903132};
        // Nine entries, ending with two values above 2130903040 that styleableLowerA does not hold
        // apart from 2130903217.
        styleableQ0 = new int[]{
            16842927, 16842948, 16843046, 16843047, 
            16843048, 2130903217, 2130903219, 2130903359, 
            2130903406};
        // Four entries, none of them above 2130903040.
        styleableLowerA1 = new int[]{
            16842931, 16842996, 16842997, 16843137};
        // Two consecutive values, at indices 0 and 1.
        styleableLowerD1 = new int[]{
            16843436, 16843437};
        // Six entries; five of them, all but 16843232, also appear in styleableLowerN1.
        styleableLowerG1 = new int[]{
            16842766, 16842960, 16843156, 16843230, 
            16843231, 16843232};
        // 23 entries, so its indices run from 0 to 22.
        styleableLowerN1 = new int[]{
            16842754, 16842766, 16842960, 16843014, 
            16843156, 16843230, 16843231, 16843233, 
            16843234, 16843235, 16843236, 16843237, 
            16843375, 2130903053, 2130903071, 2130903072, 
            2130903083, 2130903191, 2130903297, 2130903298, 
            2130903366, 2130903405, 2130903522};
        // Nine entries, with six consecutive values from 16843052 to 16843057.
        styleableL1 = new int[]{
            16842926, 16843052, 16843053, 16843054, 
            16843055, 16843056, 16843057, 2130903383, 
            2130903431};
        // Three entries. Its first value, 16843126, is also in styleableLowerO2.
        styleableQ1 = new int[]{
            16843126, 16843465, 2130903367};
        // Two entries, at indices 0 and 1.
        styleableT1 = new int[]{
            2130903368, 2130903371};
        // 17 entries, so its indices run from 0 to 16. Its first value is also in
        // styleableLowerL3.
        styleableW1 = new int[]{
            16842970, 16843039, 16843296, 16843364, 
            2130903165, 2130903190, 2130903212, 2130903276, 
            2130903299, 2130903322, 2130903387, 2130903388, 
            2130903399, 2130903400, 2130903432, 2130903437, 
            2130903529};
        // Five entries. The last one, 2130903381, also appears in styleableLowerA and styleableH2.
        styleableLowerO2 = new int[]{
            16842930, 16843126, 16843131, 16843362, 
            2130903381};
        // 16 entries, so its indices run from 0 to 15.
        styleableLowerU2 = new int[]{
            16842901, 16842902, 16842903, 16842904, 
            16842906, 16842907, 16843105, 16843106, 
            16843107, 16843108, 16843692, 16844165, 
            2130903264, 2130903272, 2130903468, 2130903494};
        // 30 entries, so its indices run from 0 to 29. It ends with the consecutive run 2130903508
        // to 2130903515.
        styleableH2 = new int[]{
            16842927, 16843072, 2130903125, 2130903173, 
            2130903174, 2130903192, 2130903193, 2130903194, 
            2130903195, 2130903196, 2130903197, 2130903352, 
            2130903353, 2130903357, 2130903360, 2130903362, 
            2130903363, 2130903381, 2130903433, 2130903434, 
            2130903435, 2130903506, 2130903508, 2130903509, 
            2130903510, 2130903511, 2130903512, 2130903513, 
            2130903514, 2130903515};
        // Five entries.
        styleableLowerL3 = new int[]{
            16842752, 16842970, 2130903369, 2130903370, 
            2130903496};
        // Three entries.
        styleableLowerO3 = new int[]{
            16842964, 2130903095, 2130903096};
        // Three entries. The first, 16842960, also appears in styleableLowerG1 and
        // styleableLowerN1.
        styleableLowerS3 = new int[]{
            16842960, 16842994, 16842995};
    }
}
