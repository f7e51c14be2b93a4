/*
 * Builds fixed int arrays when the class is first initialized and publishes each one as a public
 * static final field; there are no methods, so a caller's only path is to name a field and read
 * positions in it. Because a caller reads by position, the order inside an array matters as much
 * as the values. Many ids recur across arrays at different positions, and some arrays hold one
 * value or none. Each field is final, yet its elements can still be written, and every reader of a
 * field shares that one array object.
 */
package welderex.hub;

/**
 * Attribute id arrays of the styleable resources: framework attributes
 * (0x0101xxxx) and the app's own attributes (0x7f04xxxx).
 */
public final class StyleableAttrIds {
   /**
    * Holds 29 values, all at or above 2130968576 (0x7f040000), so none falls in the 0x0101xxxx
    * block, and they ascend. If a lookup returns results by position, index i pairs with the i-th
    * id here: 2130969013 is at index 12, but the same id sits at index 3 in attrSet14 and index 0
    * in attrSet57. An index from one array therefore never carries over to another, and inserting
    * or removing a value shifts every later index.
    */
   public static final int[] attrSet01 = {
            2130968660,
            2130968667,
            2130968668,
            2130968908,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130968954,
            2130968977,
            2130968978,
            2130969013,
            2130969161,
            2130969169,
            2130969175,
            2130969176,
            2130969181,
            2130969198,
            2130969222,
            2130969371,
            2130969511,
            2130969571,
            2130969579,
            2130969580,
            2130969721,
            2130969725,
            2130969861,
            2130969876
   };
   /**
    * Holds one value, so only index 0 is valid. The same id also opens attrSet53, attrSet89 and
    * attrSet131, each at index 0, but those are separate array objects, so writing to one leaves
    * the others unchanged.
    */
   public static final int[] attrSet02 = {
            16842931
   };
   /**
    * Holds one value. The same id is at index 0 of attrSet33, at index 11 of attrSet46 and at
    * index 3 of attrSet168, which shows that a shared id does not share a position.
    */
   public static final int[] attrSet03 = {
            16843071
   };
   /**
    * An empty array of length 0: a loop over it runs zero times, and reading index 0 throws
    * ArrayIndexOutOfBoundsException. Each empty literal makes its own object, so this field and
    * attrSet18 are not == even though both are empty.
    */
   public static final int[] attrSet04 = {
   };
   /**
    * Five of its six values also appear in attrSet01, and 2130968822 is the only one that does
    * not. The shared values sit at other indexes there: 2130969876 is at index 5 here and at index
    * 28, the last slot, in attrSet01.
    */
   public static final int[] attrSet05 = {
            2130968660,
            2130968667,
            2130968822,
            2130969161,
            2130969725,
            2130969876
   };
   public static final int[] attrSet06 = {
            2130969043,
            2130969204
   };
   /**
    * Holds 2130968619 and 2130968621 but skips 2130968620, which appears in attrSet23, so the ids
    * in one array need not form a consecutive run.
    */
   public static final int[] attrSet07 = {
            2130968619,
            2130968621
   };
   /**
    * The single 0x0101xxxx value comes first and the four app-block values follow in ascending
    * order. 16842755 is also the only value of attrSet55 and attrSet71, and 2130968581 is at index
    * 1 of attrSet123 as well as here.
    */
   public static final int[] attrSet08 = {
            16842755,
            2130968581,
            2130968958,
            2130968959,
            2130969766
   };
   /**
    * 2130969764 sits at index 1 here, and it is also the last value, index 11, of both attrSet155
    * and attrSet156.
    */
   public static final int[] attrSet09 = {
            2130968634,
            2130969764
   };
   public static final int[] attrSet10 = {
            16842994,
            2130968735,
            2130968738,
            2130969359,
            2130969360,
            2130969506,
            2130969655,
            2130969663
   };
   /**
    * Holds six values, all in the 0x0101xxxx block. Its content and order match attrSet158
    * exactly, but the two are distinct objects, so a write to an element of one is not seen
    * through the other.
    */
   public static final int[] attrSet11 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
   };
   /**
    * 16843161 is at index 1 here, at index 0 in attrSet13, and is the only value of attrSet159.
    */
   public static final int[] attrSet12 = {
            16842960,
            16843161
   };
   public static final int[] attrSet13 = {
            16843161,
            16843849,
            16843850,
            16843851
   };
   /**
    * Three 0x0101xxxx values fill indexes 0 to 2, and the app-block values start at index 3 with
    * 2130969013, followed by the consecutive run 2130969346 to 2130969348.
    */
   public static final int[] attrSet14 = {
            16842964,
            16843919,
            16844096,
            2130969013,
            2130969044,
            2130969346,
            2130969347,
            2130969348,
            2130969710
   };
   /**
    * Holds 2130969701, 702, 706 and 707 but skips the values between them: 2130969703 appears in
    * attrSet99, and 2130969704 and 2130969705 make up attrSet101.
    */
   public static final int[] attrSet15 = {
            2130969701,
            2130969702,
            2130969706,
            2130969707
   };
   /**
    * Three consecutive values, 2130969341 to 2130969343. The next id, 2130969344, is the last
    * value of attrSet61 rather than a member here.
    */
   public static final int[] attrSet16 = {
            2130969341,
            2130969342,
            2130969343
   };
   /**
    * Holds five consecutive values from 2130969148 to 2130969152. Together with attrSet25
    * (2130969153 to 2130969157), it covers ten consecutive ids split five and five, with no id in
    * both arrays.
    */
   public static final int[] attrSet17 = {
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152
   };
   /**
    * Empty, like attrSet04: length 0, and any indexed read throws.
    */
   public static final int[] attrSet18 = {
   };
   /**
    * Shaped like attrSet20: one 0x0101xxxx value at index 0 followed by three app-block values,
    * two of them adjacent (2130969858 and 2130969859).
    */
   public static final int[] attrSet19 = {
            16843033,
            2130969689,
            2130969858,
            2130969859
   };
   /**
    * 16843074 at index 0 here is also at index 2 of attrSet161; 2130969852 to 2130969854 form a
    * consecutive run.
    */
   public static final int[] attrSet20 = {
            16843074,
            2130969852,
            2130969853,
            2130969854
   };
   /**
    * All seven values are in the 0x0101xxxx block. It opens with 16842804, which is also index 0
    * of attrSet22, attrSet36, attrSet107, attrSet144, attrSet145, attrSet169 and attrSet172.
    */
   public static final int[] attrSet21 = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
   };
   /**
    * Holds 22 values: 16842804 at index 0, then 21 ascending app-block ids. Its last four values,
    * 2130969121, 130, 770 and 825, are also the last four of attrSet165, but at indexes 16 to 19
    * and 21 here against 12 to 15 there. The run 2130968993 to 2130968999 skips 2130968997, which
    * appears in attrSet56.
    */
   public static final int[] attrSet22 = {
            16842804,
            2130968653,
            2130968654,
            2130968655,
            2130968656,
            2130968657,
            2130968993,
            2130968994,
            2130968995,
            2130968996,
            2130968998,
            2130968999,
            2130969000,
            2130969001,
            2130969017,
            2130969083,
            2130969121,
            2130969130,
            2130969251,
            2130969350,
            2130969770,
            2130969825
   };
   /**
    * The longest array, at 127 values. The two 0x0101xxxx ids sit at indexes 0 and 1, so app-block
    * ids start at index 2 and the last one, 2130969960, is at index 126. The run 2130968582 to
    * 2130968614 skips 2130968595, which appears in attrSet111. The values ascend, so a new id
    * placed in sorted order moves every later index up by one.
    */
   public static final int[] attrSet23 = {
            16842839,
            16842926,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968611,
            2130968612,
            2130968613,
            2130968614,
            2130968620,
            2130968623,
            2130968624,
            2130968625,
            2130968626,
            2130968650,
            2130968708,
            2130968727,
            2130968728,
            2130968729,
            2130968730,
            2130968731,
            2130968739,
            2130968740,
            2130968768,
            2130968779,
            2130968835,
            2130968836,
            2130968837,
            2130968839,
            2130968840,
            2130968841,
            2130968842,
            2130968867,
            2130968869,
            2130968890,
            2130968923,
            2130968974,
            2130968975,
            2130968976,
            2130968983,
            2130968988,
            2130969006,
            2130969007,
            2130969010,
            2130969011,
            2130969012,
            2130969175,
            2130969192,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969361,
            2130969362,
            2130969363,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969368,
            2130969369,
            2130969542,
            2130969543,
            2130969544,
            2130969570,
            2130969572,
            2130969587,
            2130969590,
            2130969591,
            2130969592,
            2130969620,
            2130969623,
            2130969624,
            2130969625,
            2130969674,
            2130969675,
            2130969732,
            2130969793,
            2130969795,
            2130969796,
            2130969797,
            2130969799,
            2130969800,
            2130969801,
            2130969802,
            2130969813,
            2130969814,
            2130969879,
            2130969880,
            2130969882,
            2130969883,
            2130969924,
            2130969951,
            2130969952,
            2130969953,
            2130969954,
            2130969955,
            2130969956,
            2130969957,
            2130969958,
            2130969959,
            2130969960
   };
   /**
    * Five consecutive values, 2130969501 to 2130969505, so index i holds 2130969501 + i; for
    * example, index 4 holds 2130969505.
    */
   public static final int[] attrSet24 = {
            2130969501,
            2130969502,
            2130969503,
            2130969504,
            2130969505
   };
   /**
    * The upper half of the ten-id run that attrSet17 starts; index i holds 2130969153 + i while
    * the run stays unbroken.
    */
   public static final int[] attrSet25 = {
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157
   };
   /**
    * Holds 27 app-block values. The run 2130968671 to 2130968687 skips 2130968676, so the plain
    * base-plus-index arithmetic holds only up to 2130968675 at index 6.
    */
   public static final int[] attrSet26 = {
            2130968648,
            2130968661,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968675,
            2130968677,
            2130968678,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968684,
            2130968685,
            2130968686,
            2130968687,
            2130969177,
            2130969178,
            2130969250,
            2130969429,
            2130969434,
            2130969519,
            2130969521,
            2130969921,
            2130969922
   };
   /**
    * One 0x0101xxxx value, then eight app-block ids. 2130969892 is at index 6 here but at index 21
    * in attrSet149.
    */
   public static final int[] attrSet27 = {
            16843065,
            2130969166,
            2130969199,
            2130969445,
            2130969645,
            2130969647,
            2130969892,
            2130969895,
            2130969900
   };
   /**
    * Holds 17 app-block values. 2130969533, 535 and 536 recur in attrSet30 and attrSet77, and
    * 2130969013 recurs in many arrays, each time at its own index.
    */
   public static final int[] attrSet28 = {
            2130968622,
            2130968669,
            2130969013,
            2130969062,
            2130969063,
            2130969064,
            2130969065,
            2130969066,
            2130969067,
            2130969068,
            2130969170,
            2130969440,
            2130969510,
            2130969533,
            2130969535,
            2130969536,
            2130969602
   };
   public static final int[] attrSet29 = {
            16843072,
            2130968898,
            2130969216,
            2130969632,
            2130969640
   };
   /**
    * Holds 24 values. Its first five (16843039, 16843040, 16843840, 2130968669, 2130968694) match
    * attrSet148 position for position, and the arrays diverge at index 5, where this one has
    * 2130968695 and attrSet148 has 2130968925.
    */
   public static final int[] attrSet30 = {
            16843039,
            16843040,
            16843840,
            2130968669,
            2130968694,
            2130968695,
            2130968696,
            2130968697,
            2130968698,
            2130968700,
            2130968701,
            2130968702,
            2130968703,
            2130969144,
            2130969376,
            2130969377,
            2130969378,
            2130969533,
            2130969535,
            2130969536,
            2130969540,
            2130969632,
            2130969640,
            2130969644
   };
   public static final int[] attrSet31 = {
            2130968630
   };
   public static final int[] attrSet32 = {
            2130969586,
            2130969643
   };
   /**
    * Two 0x0101xxxx values, then eleven app-block ids. It holds 2130968914, 915, 917, 918 and 920
    * but not 916 or 919, which attrSet147 includes; 2130968914 is at index 8 here and index 0
    * there.
    */
   public static final int[] attrSet33 = {
            16843071,
            16843072,
            2130968743,
            2130968744,
            2130968745,
            2130968747,
            2130968748,
            2130968749,
            2130968914,
            2130968915,
            2130968917,
            2130968918,
            2130968920
   };
   /**
    * Eleven consecutive values, 2130968751 to 2130968761, so index i holds 2130968751 + i: index
    * 10 holds 2130968761. Adding or removing a value breaks that arithmetic.
    */
   public static final int[] attrSet34 = {
            2130968751,
            2130968752,
            2130968753,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130968758,
            2130968759,
            2130968760,
            2130968761
   };
   /**
    * 16843016 at index 0, then the consecutive run 2130968765 to 2130968767 at indexes 1 to 3.
    */
   public static final int[] attrSet35 = {
            16843016,
            2130968765,
            2130968766,
            2130968767
   };
   /**
    * Holds 42 values: seven 0x0101xxxx ids at indexes 0 to 6 and 35 app-block ids after them. The
    * pair 2130969632 and 2130969640, which is all of attrSet104, sits at indexes 37 and 38 here.
    */
   public static final int[] attrSet36 = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968771,
            2130968772,
            2130968776,
            2130968777,
            2130968780,
            2130968781,
            2130968782,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968788,
            2130968789,
            2130968790,
            2130968795,
            2130968796,
            2130968797,
            2130968799,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130968821,
            2130969030,
            2130969167,
            2130969182,
            2130969186,
            2130969605,
            2130969632,
            2130969640,
            2130969652,
            2130969815,
            2130969830
   };
   /**
    * Shares 2130969628 and 2130969665 with attrSet96, but holds 2130968770 where attrSet96 holds
    * 2130968769, so the two arrays are not interchangeable.
    */
   public static final int[] attrSet37 = {
            2130968770,
            2130968791,
            2130968792,
            2130968793,
            2130969628,
            2130969664,
            2130969665
   };
   /**
    * Two 0x0101xxxx values, then seven app-block ids ending with the pair 2130969713 and
    * 2130969714. That pair also closes attrSet147 and attrSet144 and sits at indexes 19 and 20 of
    * attrSet95.
    */
   public static final int[] attrSet38 = {
            16842948,
            16842964,
            2130968763,
            2130969079,
            2130969541,
            2130969588,
            2130969671,
            2130969713,
            2130969714
   };
   /**
    * Skips 2130969201, which appears in attrSet90, so only 2130969202 and 2130969203 are adjacent
    * here.
    */
   public static final int[] attrSet39 = {
            2130969200,
            2130969202,
            2130969203
   };
   /**
    * Holds 2130968811 and 2130968814. The ids between them live elsewhere: 2130968812 opens
    * attrSet41 and 2130968813 is at index 1 of attrSet108.
    */
   public static final int[] attrSet40 = {
            2130968811,
            2130968814
   };
   /**
    * 2130969407 at index 1 here is also the only value of attrSet138.
    */
   public static final int[] attrSet41 = {
            2130968812,
            2130969407,
            2130969629
   };
   /**
    * Holds 24 app-block values, including the consecutive run 2130969046 to 2130969053 at indexes
    * 4 to 11.
    */
   public static final int[] attrSet42 = {
            2130968826,
            2130968827,
            2130968828,
            2130968921,
            2130969046,
            2130969047,
            2130969048,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969061,
            2130969138,
            2130969433,
            2130969614,
            2130969616,
            2130969711,
            2130969861,
            2130969863,
            2130969864,
            2130969872,
            2130969875,
            2130969878
   };
   public static final int[] attrSet43 = {
            2130969263,
            2130969264
   };
   /**
    * Three 0x0101xxxx values, then two app-block ids. 16843173 is at index 0 here and recurs at
    * index 0 of attrSet73 and index 2 of attrSet128.
    */
   public static final int[] attrSet44 = {
            16843173,
            16843551,
            16844359,
            2130968631,
            2130969246
   };
   /**
    * Its first two values match attrSet100 at indexes 0 and 1. After that they diverge: 2130968741
    * is at index 2 here and index 5 there, and 2130968742 appears here but not in attrSet100.
    */
   public static final int[] attrSet45 = {
            16843015,
            2130968732,
            2130968741,
            2130968742
   };
   /**
    * Holds 124 values: 27 from the 0x0101xxxx block (indexes 0 to 26), then app-block ids from
    * 2130968635 at index 27. Its first 34 entries match attrSet50, but this array holds 2130968904
    * at index 34 where attrSet50 does not, so 2130968992 is at index 35 here and index 34 there.
    */
   public static final int[] attrSet46 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968635,
            2130968638,
            2130968689,
            2130968690,
            2130968691,
            2130968764,
            2130968903,
            2130968904,
            2130968992,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969147,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969315,
            2130969316,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969331,
            2130969345,
            2130969495,
            2130969496,
            2130969550,
            2130969557,
            2130969563,
            2130969581,
            2130969582,
            2130969583,
            2130969903,
            2130969905,
            2130969907,
            2130969929
   };
   /**
    * Holds 115 values, of which 25 come from the 0x0101xxxx block, so the first app-block id,
    * 2130968689, is at index 25 here but at index 29 in attrSet46. It includes 2130969336, which
    * attrSet46 lacks.
    */
   public static final int[] attrSet47 = {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968689,
            2130968690,
            2130968691,
            2130968764,
            2130968802,
            2130968803,
            2130968804,
            2130968805,
            2130968806,
            2130968900,
            2130968903,
            2130968904,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969147,
            2130969255,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969315,
            2130969316,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969331,
            2130969336,
            2130969345
   };
   public static final int[] attrSet48 = {
            2130969593,
            2130969594,
            2130969595,
            2130969596
   };
   public static final int[] attrSet49 = {
            2130968906,
            2130969562
   };
   /**
    * Holds 108 values. It shares its 27 leading 0x0101xxxx ids with attrSet46 at the same indexes,
    * but it drops several app-block ids that array has and adds 2130969497, so positions past
    * index 33 no longer line up.
    */
   public static final int[] attrSet50 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968635,
            2130968638,
            2130968689,
            2130968690,
            2130968691,
            2130968764,
            2130968903,
            2130968992,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969147,
            2130969268,
            2130969269,
            2130969270,
            2130969274,
            2130969278,
            2130969279,
            2130969280,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969297,
            2130969302,
            2130969303,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969315,
            2130969316,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969331,
            2130969345,
            2130969495,
            2130969496,
            2130969497,
            2130969550,
            2130969557,
            2130969563,
            2130969581,
            2130969582,
            2130969583,
            2130969903,
            2130969905,
            2130969907,
            2130969929
   };
   /**
    * Holds 122 values. 16843189 and 16843190 sit at indexes 13 and 14, after 16843072, so every
    * later id is two places further on than in attrSet46: 16843551 is at index 15 here and at
    * index 13 there.
    */
   public static final int[] attrSet51 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968635,
            2130968638,
            2130968689,
            2130968690,
            2130968691,
            2130968764,
            2130968899,
            2130968903,
            2130968904,
            2130968972,
            2130968992,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969147,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969315,
            2130969316,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969331,
            2130969345,
            2130969495,
            2130969496,
            2130969550,
            2130969557,
            2130969563,
            2130969583,
            2130969905,
            2130969907
   };
   public static final int[] attrSet52 = {
            2130969245,
            2130969709
   };
   /**
    * 16842931 at index 0, then six app-block ids, among them the adjacent pair 2130969329 and
    * 2130969330 at the end.
    */
   public static final int[] attrSet53 = {
            16842931,
            2130969259,
            2130969260,
            2130969261,
            2130969314,
            2130969329,
            2130969330
   };
   /**
    * The run 2130968948 to 2130968957 skips 2130968954, which is at index 9 of attrSet01; the last
    * value, 2130969442, stands apart from the run.
    */
   public static final int[] attrSet54 = {
            2130968647,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968955,
            2130968956,
            2130968957,
            2130969442
   };
   /**
    * Same single value as attrSet71, but a separate array object, so identity checks between the
    * two fail.
    */
   public static final int[] attrSet55 = {
            16842755
   };
   /**
    * Holds 2130968997, the id that attrSet22 skips in its run, at index 4.
    */
   public static final int[] attrSet56 = {
            2130968645,
            2130968646,
            2130968688,
            2130968834,
            2130968997,
            2130969142,
            2130969673,
            2130969836
   };
   /**
    * One value, at index 0. The same id is at index 1 in attrSet58, index 3 in attrSet14 and index
    * 12 in attrSet01.
    */
   public static final int[] attrSet57 = {
            2130969013
   };
   public static final int[] attrSet58 = {
            2130968825,
            2130969013,
            2130969054,
            2130969055,
            2130969167,
            2130969652,
            2130969656
   };
   /**
    * Index 0 holds 2130968692, which is also the only value of attrSet63, so index 0 means the
    * same id in both; index 1 exists only here.
    */
   public static final int[] attrSet59 = {
            2130968692,
            2130968693
   };
   public static final int[] attrSet60 = {
            2130968627,
            2130968628,
            2130968980,
            2130968981,
            2130968982,
            2130969084,
            2130969085,
            2130969242,
            2130969432,
            2130969648,
            2130969649,
            2130969650
   };
   /**
    * Holds ten app-block values in short runs (2130969317 to 319 and 2130969332 to 335), and ends
    * with 2130969344, the id right after attrSet16's run.
    */
   public static final int[] attrSet61 = {
            2130969258,
            2130969317,
            2130969318,
            2130969319,
            2130969332,
            2130969333,
            2130969334,
            2130969335,
            2130969337,
            2130969344
   };
   /**
    * Holds 17 values: 16842766 at index 0, then 16 app-block ids that include 2130969632 and
    * 2130969640 at indexes 13 and 14.
    */
   public static final int[] attrSet62 = {
            16842766,
            2130968669,
            2130968670,
            2130968707,
            2130969013,
            2130969030,
            2130969069,
            2130969070,
            2130969167,
            2130969180,
            2130969431,
            2130969577,
            2130969605,
            2130969632,
            2130969640,
            2130969652,
            2130969916
   };
   public static final int[] attrSet63 = {
            2130968692
   };
   public static final int[] attrSet64 = {
            2130969179,
            2130969233,
            2130969352,
            2130969923
   };
   public static final int[] attrSet65 = {
            2130969262,
            2130969328
   };
   /**
    * Seven consecutive values, 2130969122 to 2130969128. The neighbouring ids 2130969120, 129, 130
    * and 131 sit in attrSet67, so index i here holds 2130969122 + i.
    */
   public static final int[] attrSet66 = {
            2130969122,
            2130969123,
            2130969124,
            2130969125,
            2130969126,
            2130969127,
            2130969128
   };
   /**
    * Five 0x0101xxxx values at indexes 0 to 4, then five app-block ids starting with 2130969120 at
    * index 5.
    */
   public static final int[] attrSet67 = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969120,
            2130969129,
            2130969130,
            2130969131,
            2130969912
   };
   public static final int[] attrSet68 = {
            16843017,
            16843264,
            2130969140
   };
   /**
    * 16842961 is at index 2 here and at index 1 in attrSet70, because attrSet70 drops 16842960;
    * both open with 16842755.
    */
   public static final int[] attrSet69 = {
            16842755,
            16842960,
            16842961
   };
   public static final int[] attrSet70 = {
            16842755,
            16842961
   };
   public static final int[] attrSet71 = {
            16842755
   };
   /**
    * Holds twelve values, all in the 0x0101xxxx block, with no app-block ids.
    */
   public static final int[] attrSet72 = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
   };
   public static final int[] attrSet73 = {
            16843173,
            16844052
   };
   public static final int[] attrSet74 = {
            2130968629,
            2130968895,
            2130968896,
            2130969529,
            2130969610,
            2130969611,
            2130969917
   };
   /**
    * Its first seven values are the unbroken run 16842996 to 16843002, so index i below 7 holds
    * 16842996 + i; seven app-block ids follow from index 7.
    */
   public static final int[] attrSet75 = {
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            2130969265,
            2130969266,
            2130969267,
            2130969327,
            2130969338,
            2130969339,
            2130969340
   };
   public static final int[] attrSet76 = {
            2130968633,
            2130968704,
            2130968726,
            2130968922,
            2130968943,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969531,
            2130969607,
            2130969608,
            2130969612,
            2130969937
   };
   /**
    * Holds the seven values 2130969376, 377, 378, 533, 535, 536 and 540 that attrSet30 also has,
    * plus 2130969538, which attrSet30 lacks.
    */
   public static final int[] attrSet77 = {
            2130969376,
            2130969377,
            2130969378,
            2130969533,
            2130969535,
            2130969536,
            2130969538,
            2130969540
   };
   /**
    * Holds 19 values. Ten of the 0x0101xxxx ids, 16843551 to 16843560, form a consecutive run at
    * indexes 0 to 9; attrSet173 starts that run one id later.
    */
   public static final int[] attrSet78 = {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968947,
            2130969141,
            2130969495,
            2130969497,
            2130969903,
            2130969905,
            2130969907
   };
   /**
    * Holds 21 values and shares its first 16 with attrSet84 position for position. After that this
    * array has 2130969939 to 2130969943 and attrSet84 has 2130969938 to 2130969942, so 2130969939
    * is at index 16 here and index 17 there.
    */
   public static final int[] attrSet79 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968947,
            2130969141,
            2130969495,
            2130969497,
            2130969905,
            2130969907,
            2130969939,
            2130969940,
            2130969941,
            2130969942,
            2130969943
   };
   /**
    * Empty; attrSet81 and attrSet82 that follow are empty too, and each is its own length-0
    * object.
    */
   public static final int[] attrSet80 = {
   };
   public static final int[] attrSet81 = {
   };
   public static final int[] attrSet82 = {
   };
   /**
    * Holds twelve app-block values, including the run 2130969552 to 2130969555 at indexes 6 to 9.
    */
   public static final int[] attrSet83 = {
            2130968947,
            2130968992,
            2130969141,
            2130969243,
            2130969497,
            2130969550,
            2130969552,
            2130969553,
            2130969554,
            2130969555,
            2130969666,
            2130969905
   };
   /**
    * Matches attrSet79 for its first 16 values, then holds 2130969938 at index 16, which pushes
    * each later shared id one place further on than in attrSet79.
    */
   public static final int[] attrSet84 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968947,
            2130969141,
            2130969495,
            2130969497,
            2130969905,
            2130969907,
            2130969938,
            2130969939,
            2130969940,
            2130969941,
            2130969942
   };
   /**
    * Holds 13 app-block values, ending with the runs 2130969909 to 911 and 2130969926 to 928.
    */
   public static final int[] attrSet85 = {
            2130969141,
            2130969497,
            2130969498,
            2130969499,
            2130969522,
            2130969524,
            2130969525,
            2130969909,
            2130969910,
            2130969911,
            2130969926,
            2130969927,
            2130969928
   };
   /**
    * Holds 76 values: nine 0x0101xxxx ids, then app-block ids. The long run from 2130969268 skips
    * 2130969302, which appears in attrSet46 and attrSet137, so ids after that point sit one place
    * earlier than the run alone would give.
    */
   public static final int[] attrSet86 = {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968689,
            2130968690,
            2130968691,
            2130968764,
            2130968903,
            2130968904,
            2130969147,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969315,
            2130969316,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969331,
            2130969345,
            2130969430,
            2130969437,
            2130969444,
            2130969448
   };
   public static final int[] attrSet87 = {
            16842964,
            2130968763,
            2130969143,
            2130969353,
            2130969627,
            2130969714,
            2130969913
   };
   public static final int[] attrSet88 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968978,
            2130968986,
            2130969438,
            2130969651
   };
   public static final int[] attrSet89 = {
            16842931,
            16842996,
            16842997,
            16843137
   };
   public static final int[] attrSet90 = {
            2130969197,
            2130969201
   };
   public static final int[] attrSet91 = {
            16843436,
            16843437
   };
   /**
    * Four consecutive values, 2130968662 to 2130968665, then 2130968669 at index 4, which skips
    * 666 to 668.
    */
   public static final int[] attrSet92 = {
            2130968662,
            2130968663,
            2130968664,
            2130968665,
            2130968669
   };
   /**
    * Six consecutive values, 2130969379 to 2130969384; index i holds 2130969379 + i.
    */
   public static final int[] attrSet93 = {
            2130969379,
            2130969380,
            2130969381,
            2130969382,
            2130969383,
            2130969384
   };
   public static final int[] attrSet94 = {
            16843296,
            16843916,
            2130969005,
            2130969659,
            2130969660,
            2130969661,
            2130969662
   };
   /**
    * Holds 22 values: six from the 0x0101xxxx block, then 16 app-block ids. 16843191 to 16843194
    * sit at indexes 1 to 4 here but at 0 to 3 in attrSet98. 2130968931, the id attrSet146 skips,
    * is at index 8.
    */
   public static final int[] attrSet95 = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968669,
            2130968670,
            2130968931,
            2130969013,
            2130969181,
            2130969183,
            2130969184,
            2130969185,
            2130969187,
            2130969188,
            2130969605,
            2130969632,
            2130969640,
            2130969713,
            2130969714,
            2130969877
   };
   public static final int[] attrSet96 = {
            16842766,
            2130968769,
            2130969628,
            2130969665
   };
   public static final int[] attrSet97 = {
            16843277,
            2130968669,
            2130968960,
            2130968961,
            2130968962,
            2130968963,
            2130969516,
            2130969589,
            2130969961,
            2130969962,
            2130969963
   };
   /**
    * Opens with the four 0x0101xxxx ids 16843191 to 16843194 at indexes 0 to 3, then six app-block
    * ids.
    */
   public static final int[] attrSet98 = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969214,
            2130969226,
            2130969227,
            2130969234,
            2130969235,
            2130969240
   };
   public static final int[] attrSet99 = {
            16843237,
            2130968746,
            2130968771,
            2130968773,
            2130968774,
            2130968775,
            2130968776,
            2130969605,
            2130969632,
            2130969640,
            2130969703,
            2130969713,
            2130969714
   };
   /**
    * Holds eleven values. 2130968741 is at index 5 and 2130969919 at index 10; attrSet103 holds
    * the same two at indexes 0 and 1, and attrSet162 holds 2130969919 alone at index 0.
    */
   public static final int[] attrSet100 = {
            16843015,
            2130968732,
            2130968734,
            2130968736,
            2130968737,
            2130968741,
            2130968762,
            2130968778,
            2130969032,
            2130969039,
            2130969919
   };
   public static final int[] attrSet101 = {
            2130969704,
            2130969705
   };
   public static final int[] attrSet102 = {
            2130968979,
            2130968984,
            2130968985,
            2130968987,
            2130969252
   };
   public static final int[] attrSet103 = {
            2130968741,
            2130969919
   };
   /**
    * Holds just the pair 2130969632 and 2130969640, which recurs inside many larger arrays at
    * differing indexes, such as 37 and 38 in attrSet36.
    */
   public static final int[] attrSet104 = {
            2130969632,
            2130969640
   };
   public static final int[] attrSet105 = {
            2130969839,
            2130969840,
            2130969841,
            2130969842,
            2130969896,
            2130969897,
            2130969898
   };
   /**
    * Its last two values, 16844159 and 2130969350, match attrSet107's at indexes 1 and 2; the two
    * arrays differ only at index 0.
    */
   public static final int[] attrSet106 = {
            16843958,
            16844159,
            2130969350
   };
   public static final int[] attrSet107 = {
            16842804,
            16844159,
            2130969350
   };
   public static final int[] attrSet108 = {
            2130968669,
            2130968813,
            2130969244
   };
   public static final int[] attrSet109 = {
            2130969372,
            2130969374,
            2130969510,
            2130969722,
            2130969862
   };
   /**
    * Holds six 0x0101xxxx values. attrSet111 holds five of them, 16842766, 16842960, 16843156,
    * 16843230 and 16843231, at indexes 1, 2, 4, 5 and 6 instead of 0 to 4, and it lacks 16843232.
    */
   public static final int[] attrSet110 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
   };
   /**
    * Holds 23 values: thirteen from the 0x0101xxxx block, then ten app-block ids starting with
    * 2130968595 at index 13.
    */
   public static final int[] attrSet111 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968595,
            2130968615,
            2130968617,
            2130968632,
            2130968907,
            2130969187,
            2130969188,
            2130969520,
            2130969646,
            2130969885
   };
   public static final int[] attrSet112 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969576,
            2130969715
   };
   /**
    * Six consecutive values, 2130969449 to 2130969454.
    */
   public static final int[] attrSet113 = {
            2130969449,
            2130969450,
            2130969451,
            2130969452,
            2130969453,
            2130969454
   };
   public static final int[] attrSet114 = {
            2130968635,
            2130968638,
            2130968992,
            2130969494,
            2130969496,
            2130969550,
            2130969581,
            2130969582,
            2130969583,
            2130969905
   };
   /**
    * Eight consecutive values, 2130969484 to 2130969491, so index 7 holds 2130969491.
    */
   public static final int[] attrSet115 = {
            2130969484,
            2130969485,
            2130969486,
            2130969487,
            2130969488,
            2130969489,
            2130969490,
            2130969491
   };
   public static final int[] attrSet116 = {
            2130969523,
            2130969526
   };
   /**
    * Holds 25 values: nine 0x0101xxxx ids at indexes 0 to 8, then sixteen app-block ids starting
    * with 2130968705 at index 9.
    */
   public static final int[] attrSet117 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842927,
            16843087,
            16843108,
            16843692,
            16844085,
            2130968705,
            2130968706,
            2130969613,
            2130969808,
            2130969809,
            2130969810,
            2130969811,
            2130969812,
            2130969826,
            2130969827,
            2130969828,
            2130969829,
            2130969831,
            2130969832,
            2130969833,
            2130969834
   };
   public static final int[] attrSet118 = {
            2130968642,
            2130968944,
            2130969255,
            2130969455,
            2130969495,
            2130969653
   };
   public static final int[] attrSet119 = {
            2130968964,
            2130969256
   };
   public static final int[] attrSet120 = {
            2130969767,
            2130969768,
            2130969769
   };
   public static final int[] attrSet121 = {
            16842960,
            2130968973,
            2130969031,
            2130969042,
            2130969253,
            2130969564,
            2130969565,
            2130969566,
            2130969567,
            2130969568,
            2130969603
   };
   public static final int[] attrSet122 = {
            16842755,
            16843245,
            2130968644,
            2130969518
   };
   public static final int[] attrSet123 = {
            16844014,
            2130968581,
            2130969443,
            2130969915
   };
   /**
    * One of four consecutive single-value arrays (attrSet124 to attrSet127); each has only index
    * 0.
    */
   public static final int[] attrSet124 = {
            2130969692
   };
   public static final int[] attrSet125 = {
            2130969507
   };
   public static final int[] attrSet126 = {
            2130968966
   };
   public static final int[] attrSet127 = {
            2130969146
   };
   public static final int[] attrSet128 = {
            16843093,
            16843097,
            16843173,
            2130969375,
            2130969632
   };
   public static final int[] attrSet129 = {
            2130968618,
            2130968669,
            2130969013,
            2130969212,
            2130969213,
            2130969218,
            2130969219,
            2130969223,
            2130969224,
            2130969225,
            2130969237,
            2130969238,
            2130969239,
            2130969240,
            2130969249,
            2130969439
   };
   public static final int[] attrSet130 = {
            2130969160,
            2130969221,
            2130969441,
            2130969533,
            2130969538,
            2130969540,
            2130969632,
            2130969640
   };
   /**
    * Holds 36 values: four 0x0101xxxx ids, then 32 app-block ids, with 2130969632 and 2130969640
    * at indexes 29 and 30.
    */
   public static final int[] attrSet131 = {
            16842931,
            16842964,
            16842973,
            16843039,
            2130968710,
            2130968984,
            2130968985,
            2130969003,
            2130969013,
            2130969160,
            2130969213,
            2130969215,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969231,
            2130969232,
            2130969236,
            2130969238,
            2130969240,
            2130969241,
            2130969439,
            2130969632,
            2130969640,
            2130969716,
            2130969717,
            2130969718,
            2130969719,
            2130969886
   };
   public static final int[] attrSet132 = {
            16842753,
            16842960,
            2130969609
   };
   public static final int[] attrSet133 = {
            2130968809,
            2130969765
   };
   public static final int[] attrSet134 = {
            2130968649,
            2130968989,
            2130968990,
            2130968991,
            2130969349,
            2130969426,
            2130969436,
            2130969500,
            2130969514,
            2130969528,
            2130969606,
            2130969684,
            2130969685,
            2130969686,
            2130969687,
            2130969688,
            2130969888,
            2130969889,
            2130969890
   };
   public static final int[] attrSet135 = {
            16843126,
            16843465,
            2130969530
   };
   public static final int[] attrSet136 = {
            2130969700
   };
   /**
    * Mixes two 0x0101xxxx ids with three app-block ids. 2130969302, which attrSet86 skips, is at
    * index 2 here.
    */
   public static final int[] attrSet137 = {
            16842972,
            16843551,
            2130969302,
            2130969495,
            2130969929
   };
   public static final int[] attrSet138 = {
            2130969407
   };
   public static final int[] attrSet139 = {
            2130969446,
            2130969920
   };
   public static final int[] attrSet140 = {
            2130969532,
            2130969539
   };
   public static final int[] attrSet141 = {
            16842948,
            16842987,
            16842993,
            2130969074,
            2130969075,
            2130969076,
            2130969077,
            2130969078,
            2130969257,
            2130969604,
            2130969672,
            2130969690
   };
   public static final int[] attrSet142 = {
            2130969205
   };
   public static final int[] attrSet143 = {
            2130968699
   };
   /**
    * Holds 13 values. Three 0x0101xxxx ids fill indexes 0 to 2, and the app-block ids start with
    * 2130968669 at index 3.
    */
   public static final int[] attrSet144 = {
            16842804,
            16843087,
            16843088,
            2130968669,
            2130968965,
            2130968968,
            2130969013,
            2130969139,
            2130969168,
            2130969510,
            2130969713,
            2130969714,
            2130969860
   };
   /**
    * Holds 29 values: seven 0x0101xxxx ids at indexes 0 to 6, then 22 ascending app-block ids from
    * 2130968636.
    */
   public static final int[] attrSet145 = {
            16842804,
            16842970,
            16843039,
            16843087,
            16843088,
            16843296,
            16843364,
            2130968636,
            2130968637,
            2130968652,
            2130968659,
            2130968669,
            2130968815,
            2130968897,
            2130968967,
            2130969145,
            2130969160,
            2130969168,
            2130969189,
            2130969254,
            2130969584,
            2130969585,
            2130969617,
            2130969618,
            2130969619,
            2130969720,
            2130969729,
            2130969918,
            2130969930
   };
   /**
    * Holds ten values from 2130968926 to 2130968936 but skips 2130968931, which sits in attrSet95,
    * so index i equals 2130968926 + i only for i up to 4.
    */
   public static final int[] attrSet146 = {
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968930,
            2130968932,
            2130968933,
            2130968934,
            2130968935,
            2130968936
   };
   /**
    * Holds all seven ids from 2130968914 to 2130968920 at indexes 0 to 6, then the pairs 632/640
    * and 713/714.
    */
   public static final int[] attrSet147 = {
            2130968914,
            2130968915,
            2130968916,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130969632,
            2130969640,
            2130969713,
            2130969714
   };
   public static final int[] attrSet148 = {
            16843039,
            16843040,
            16843840,
            2130968669,
            2130968694,
            2130968925,
            2130969632,
            2130969640
   };
   /**
    * Holds 25 values: five 0x0101xxxx ids, then 20 app-block ids, with 2130969892 at index 21.
    */
   public static final int[] attrSet149 = {
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969158,
            2130969159,
            2130969247,
            2130969248,
            2130969447,
            2130969837,
            2130969838,
            2130969843,
            2130969844,
            2130969845,
            2130969849,
            2130969850,
            2130969851,
            2130969855,
            2130969856,
            2130969857,
            2130969892,
            2130969893,
            2130969894,
            2130969899
   };
   public static final int[] attrSet150 = {
            2130969668,
            2130969669,
            2130969670
   };
   public static final int[] attrSet151 = {
            16843039,
            2130968616,
            2130968640,
            2130968666,
            2130968669,
            2130968670,
            2130969013,
            2130969427,
            2130969632,
            2130969640
   };
   public static final int[] attrSet152 = {
            2130968579,
            2130968580
   };
   public static final int[] attrSet153 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969571
   };
   public static final int[] attrSet154 = {
            2130969578,
            2130969621,
            2130969622
   };
   /**
    * Shares its first value, seven ids (2130969676 to 2130969682) and its last value with
    * attrSet156, which also has twelve entries. Because the two arrays differ at indexes 1 to 3,
    * that shared run sits at indexes 4 to 10 here and 3 to 9 in attrSet156.
    */
   public static final int[] attrSet155 = {
            2130968639,
            2130968807,
            2130969081,
            2130969082,
            2130969676,
            2130969677,
            2130969678,
            2130969679,
            2130969680,
            2130969681,
            2130969682,
            2130969764
   };
   public static final int[] attrSet156 = {
            2130968639,
            2130969080,
            2130969558,
            2130969676,
            2130969677,
            2130969678,
            2130969679,
            2130969680,
            2130969681,
            2130969682,
            2130969712,
            2130969764
   };
   public static final int[] attrSet157 = {
            16842960,
            2130968905
   };
   /**
    * Identical in content and order to attrSet11, but a separate object.
    */
   public static final int[] attrSet158 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
   };
   public static final int[] attrSet159 = {
            16843161
   };
   public static final int[] attrSet160 = {
            2130968969
   };
   public static final int[] attrSet161 = {
            16843044,
            16843045,
            16843074,
            2130969654,
            2130969683,
            2130969730,
            2130969731,
            2130969733,
            2130969846,
            2130969847,
            2130969848,
            2130969891,
            2130969901,
            2130969902
   };
   public static final int[] attrSet162 = {
            2130969919
   };
   public static final int[] attrSet163 = {
            16842754,
            16842994,
            16843087
   };
   /**
    * Holds 27 values between 2130969735 and 2130969763. It skips 2130969757 and 2130969760, so
    * index i holds 2130969735 + i only for i up to 21.
    */
   public static final int[] attrSet164 = {
            2130969735,
            2130969736,
            2130969737,
            2130969738,
            2130969739,
            2130969740,
            2130969741,
            2130969742,
            2130969743,
            2130969744,
            2130969745,
            2130969746,
            2130969747,
            2130969748,
            2130969749,
            2130969750,
            2130969751,
            2130969752,
            2130969753,
            2130969754,
            2130969755,
            2130969756,
            2130969758,
            2130969759,
            2130969761,
            2130969762,
            2130969763
   };
   /**
    * Holds 16 values: twelve 0x0101xxxx ids, then the four app-block ids that also end attrSet22.
    */
   public static final int[] attrSet165 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969121,
            2130969130,
            2130969770,
            2130969825
   };
   public static final int[] attrSet166 = {
            16842901,
            16842902,
            16842903,
            16843087,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            2130968705,
            2130968706,
            2130969816,
            2130969826,
            2130969827
   };
   public static final int[] attrSet167 = {
            2130969820
   };
   /**
    * Holds 74 values: seven 0x0101xxxx ids at indexes 0 to 6, then 67 app-block ids, with
    * 2130969632 and 2130969640 at indexes 62 and 63.
    */
   public static final int[] attrSet168 = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968715,
            2130968716,
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968722,
            2130968723,
            2130968724,
            2130968725,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968941,
            2130968942,
            2130968945,
            2130968946,
            2130969020,
            2130969021,
            2130969022,
            2130969023,
            2130969024,
            2130969025,
            2130969026,
            2130969027,
            2130969033,
            2130969034,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969040,
            2130969041,
            2130969045,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969545,
            2130969546,
            2130969547,
            2130969548,
            2130969549,
            2130969559,
            2130969560,
            2130969561,
            2130969573,
            2130969574,
            2130969575,
            2130969632,
            2130969640,
            2130969693,
            2130969694,
            2130969695,
            2130969696,
            2130969697,
            2130969698,
            2130969699,
            2130969726,
            2130969727,
            2130969728
   };
   public static final int[] attrSet169 = {
            16842804,
            2130969028,
            2130969029
   };
   public static final int[] attrSet170 = {
            16842901,
            16842904,
            16842964,
            2130968810,
            2130969132,
            2130969133,
            2130969134,
            2130969135,
            2130969136,
            2130969137,
            2130969351,
            2130969626,
            2130969627,
            2130969871,
            2130969887
   };
   /**
    * Holds 30 values. It includes the run 2130968908 to 2130968913 also found in attrSet01, at
    * indexes 5 to 10 here and 3 to 8 there.
    */
   public static final int[] attrSet171 = {
            16842927,
            16843072,
            2130968733,
            2130968823,
            2130968824,
            2130968908,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130969371,
            2130969373,
            2130969428,
            2130969439,
            2130969508,
            2130969509,
            2130969571,
            2130969721,
            2130969723,
            2130969724,
            2130969861,
            2130969865,
            2130969866,
            2130969867,
            2130969868,
            2130969869,
            2130969870,
            2130969873,
            2130969874
   };
   public static final int[] attrSet172 = {
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968669
   };
   /**
    * Starts the run 16843552 to 16843560 at index 0, where attrSet78 has 16843551 first, so each
    * shared id here is one index lower than in attrSet78.
    */
   public static final int[] attrSet173 = {
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130969903
   };
   public static final int[] attrSet174 = {
            16842960,
            2130968658,
            2130968901,
            2130968902,
            2130969008,
            2130969256,
            2130969492,
            2130969550,
            2130969691,
            2130969904,
            2130969906
   };
   public static final int[] attrSet175 = {
            16842964,
            2130969071,
            2130969072,
            2130969073,
            2130969627
   };
   public static final int[] attrSet176 = {
            2130968905,
            2130969598,
            2130969599,
            2130969600,
            2130969601
   };
   public static final int[] attrSet177 = {
            16842752,
            16842970,
            2130969534,
            2130969537,
            2130969835
   };
   public static final int[] attrSet178 = {
            16842964,
            2130968669,
            2130968670
   };
   public static final int[] attrSet179 = {
            16842948
   };
   public static final int[] attrSet180 = {
            2130969931,
            2130969932,
            2130969933,
            2130969934,
            2130969935,
            2130969936
   };
   public static final int[] attrSet181 = {
            2130969210,
            2130969211,
            2130969517,
            2130969631,
            2130969734
   };
   public static final int[] attrSet182 = {
            16842960,
            16842994,
            16842995
   };
   /**
    * Holds 15 values. Its first app-block id, 2130968576, at index 1, equals 0x7f040000 and is the
    * lowest value in that block found in any array.
    */
   public static final int[] attrSet183 = {
            16842960,
            2130968576,
            2130968577,
            2130968808,
            2130969008,
            2130969190,
            2130969191,
            2130969492,
            2130969497,
            2130969527,
            2130969550,
            2130969630,
            2130969904,
            2130969914,
            2130969925
   };
   public static final int[] attrSet184 = {
            2130968900
   };
   public static final int[] attrSet185 = {
            2130969944,
            2130969945,
            2130969946,
            2130969947,
            2130969948,
            2130969949,
            2130969950
   };
   public static final int[] attrSet186 = {
            2130968651,
            2130969018,
            2130969370,
            2130969435
   };
   /**
    * Holds four ids from 2130969964 to 2130969970. With attrSet188 and attrSet189, it covers the
    * nine ids from 2130969964 to 2130969972, each in exactly one of the three arrays.
    */
   public static final int[] attrSet187 = {
            2130969964,
            2130969965,
            2130969967,
            2130969970
   };
   public static final int[] attrSet188 = {
            2130969966,
            2130969968,
            2130969971,
            2130969972
   };
   /**
    * Holds the one id of that nine-id range, 2130969969, that neither attrSet187 nor attrSet188
    * contains.
    */
   public static final int[] attrSet189 = {
            2130969969
   };
}
