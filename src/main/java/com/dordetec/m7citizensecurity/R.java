package com.dordetec.m7citizensecurity;

/**
 * Generated resource class R. The nested string class holds the integer identifiers of string
 * resources.
 */
public final class R {

  public static final class string {

    public static int cp_06004_ES = 0x7f120361;

    public static int cp_06005_ES = 0x7f120362;

    public static int cp_06006_ES = 0x7f120363;

    public static int cp_06007_ES = 0x7f120364;

    public static int cp_06008_ES = 0x7f120365;

    public static int cp_06009_ES = 0x7f120366;

    public static int cp_06010_ES = 0x7f120367;

    public static int cp_06011_ES = 0x7f120368;

    public static int cp_06050_ES = 0x7f120369;

    public static int cp_06100_ES = 0x7f12036a;

    public static int cp_06105_ES = 0x7f12036b;

    public static int cp_06106_ES = 0x7f12036c;

    public static int cp_06107_ES = 0x7f12036d;

    public static int cp_06108_ES = 0x7f12036e;

    public static int cp_06109_ES = 0x7f12036f;

    public static int cp_06110_ES = 0x7f120370;

    public static int cp_06120_ES = 0x7f120371;

    public static int cp_06129_ES = 0x7f120372;

    public static int cp_06130_ES = 0x7f120373;

    public static int cp_06130_FR = 0x7f120374;

    public static int cp_06131_ES = 0x7f120375;

    public static int cp_06132_ES = 0x7f120376;

    public static int cp_06133_ES = 0x7f120377;

    public static int cp_06134_ES = 0x7f120378;

    public static int cp_06140_ES = 0x7f120379;

    public static int cp_06150_ES = 0x7f12037a;

    public static int cp_06160_ES = 0x7f12037b;

    public static int cp_06170_ES = 0x7f12037c;

    public static int cp_06171_ES = 0x7f12037d;

    public static int cp_06172_ES = 0x7f12037e;

    public static int cp_06173_ES = 0x7f12037f;

    public static int cp_06174_ES = 0x7f120380;

    public static int cp_06175_ES = 0x7f120381;

    public static int cp_06176_ES = 0x7f120382;

    public static int cp_06177_ES = 0x7f120383;

    public static int cp_06178_ES = 0x7f120384;

    public static int cp_06180_ES = 0x7f120385;

    public static int cp_06181_ES = 0x7f120386;

    public static int cp_06182_ES = 0x7f120387;

    public static int cp_06183_ES = 0x7f120388;

    public static int cp_06184_ES = 0x7f120389;

    public static int cp_06185_ES = 0x7f12038a;

    public static int cp_06186_ES = 0x7f12038b;

    public static int cp_06187_ES = 0x7f12038c;

    public static int cp_06190_ES = 0x7f12038d;

    public static int cp_06191_ES = 0x7f12038e;

    public static int cp_06192_ES = 0x7f12038f;

    public static int cp_06193_ES = 0x7f120390;

    public static int cp_06194_ES = 0x7f120391;

    public static int cp_06195_ES = 0x7f120392;

    public static int cp_06196_ES = 0x7f120393;

    public static int cp_06197_ES = 0x7f120394;

    public static int cp_06200_ES = 0x7f120395;

    public static int cp_06207_ES = 0x7f120396;

    public static int cp_06208_ES = 0x7f120397;

    public static int cp_06209_ES = 0x7f120398;

    public static int cp_06210_ES = 0x7f120399;

    public static int cp_06220_ES = 0x7f12039a;

    public static int cp_06220_FR = 0x7f12039b;

    public static int cp_06225_ES = 0x7f12039c;

    public static int cp_06226_ES = 0x7f12039d;

    public static int cp_06227_ES = 0x7f12039e;

    public static int cp_06228_ES = 0x7f12039f;

    public static int cp_06229_ES = 0x7f1203a0;

    public static int cp_06230_ES = 0x7f1203a1;

    public static int cp_06240_ES = 0x7f1203a2;

    public static int cp_06249_ES = 0x7f1203a3;

    public static int cp_06250_ES = 0x7f1203a4;

    public static int cp_06250_FR = 0x7f1203a5;

    public static int cp_06260_ES = 0x7f1203a6;

    public static int cp_06270_ES = 0x7f1203a7;

    public static int cp_06280_ES = 0x7f1203a8;

    public static int cp_06290_ES = 0x7f1203a9;

    public static int cp_06291_ES = 0x7f1203aa;

    public static int cp_06292_ES = 0x7f1203ab;

    public static int cp_06293_ES = 0x7f1203ac;

    public static int cp_06300_ES = 0x7f1203ad;

    public static int cp_06320_ES = 0x7f1203ae;

    public static int cp_06329_ES = 0x7f1203af;

    public static int cp_06330_ES = 0x7f1203b0;

    public static int cp_06340_ES = 0x7f1203b1;

    public static int cp_06350_ES = 0x7f1203b2;

    public static int cp_06360_ES = 0x7f1203b3;

    public static int cp_06370_ES = 0x7f1203b4;

    public static int cp_06378_ES = 0x7f1203b5;

    public static int cp_06380_ES = 0x7f1203b6;

    public static int cp_06389_ES = 0x7f1203b7;

    public static int cp_06390_ES = 0x7f1203b8;

    public static int cp_06391_ES = 0x7f1203b9;

    public static int cp_06392_ES = 0x7f1203ba;

    public static int cp_06393_ES = 0x7f1203bb;

    public static int cp_06394_ES = 0x7f1203bc;

    public static int cp_06400_ES = 0x7f1203bd;

    public static int cp_06400_FR = 0x7f1203be;

    public static int cp_06410_ES = 0x7f1203bf;

    public static int cp_06411_ES = 0x7f1203c0;

    public static int cp_06412_ES = 0x7f1203c1;

    public static int cp_06413_ES = 0x7f1203c2;

    public static int cp_06420_ES = 0x7f1203c3;

    public static int cp_06427_ES = 0x7f1203c4;

    public static int cp_06428_ES = 0x7f1203c5;

    public static int cp_06429_ES = 0x7f1203c6;

    public static int cp_06430_ES = 0x7f1203c7;

    public static int cp_06439_ES = 0x7f1203c8;

    public static int cp_06440_ES = 0x7f1203c9;

    public static int cp_06441_ES = 0x7f1203ca;

    public static int cp_06442_ES = 0x7f1203cb;

    public static int cp_06443_ES = 0x7f1203cc;

    public static int cp_06444_ES = 0x7f1203cd;

    public static int cp_06445_ES = 0x7f1203ce;

    public static int cp_06450_ES = 0x7f1203cf;

    public static int cp_06458_ES = 0x7f1203d0;

    public static int cp_06459_ES = 0x7f1203d1;

    public static int cp_06460_ES = 0x7f1203d2;

    public static int cp_06468_ES = 0x7f1203d3;

    public static int cp_06469_ES = 0x7f1203d4;

    public static int cp_06470_ES = 0x7f1203d5;

    public static int cp_06473_ES = 0x7f1203d6;

    public static int cp_06474_ES = 0x7f1203d7;

    public static int cp_06475_ES = 0x7f1203d8;

    public static int cp_06476_ES = 0x7f1203d9;

    public static int cp_06477_ES = 0x7f1203da;

    public static int cp_06478_ES = 0x7f1203db;

    public static int cp_06479_ES = 0x7f1203dc;

    public static int cp_06480_ES = 0x7f1203dd;

    public static int cp_06486_ES = 0x7f1203de;

    public static int cp_06487_ES = 0x7f1203df;

    public static int cp_06488_ES = 0x7f1203e0;

    public static int cp_06489_ES = 0x7f1203e1;

    public static int cp_06490_ES = 0x7f1203e2;

    public static int cp_06498_ES = 0x7f1203e3;

    public static int cp_06499_ES = 0x7f1203e4;

    public static int cp_06500_ES = 0x7f1203e5;

    public static int cp_06510_ES = 0x7f1203e6;

    public static int cp_06518_ES = 0x7f1203e7;

    public static int cp_06519_ES = 0x7f1203e8;

    public static int cp_06530_FR = 0x7f1203e9;

    public static int cp_06600_ES = 0x7f1203ea;

    public static int cp_06600_FR = 0x7f1203eb;

    public static int cp_06610_ES = 0x7f1203ec;

    public static int cp_06611_ES = 0x7f1203ed;

    public static int cp_06612_ES = 0x7f1203ee;

    public static int cp_06613_ES = 0x7f1203ef;

    public static int cp_06614_ES = 0x7f1203f0;

    public static int cp_06615_ES = 0x7f1203f1;

    public static int cp_06620_ES = 0x7f1203f2;

    public static int cp_06620_FR = 0x7f1203f3;

    public static int cp_06630_ES = 0x7f1203f4;

    public static int cp_06640_ES = 0x7f1203f5;

    public static int cp_06650_ES = 0x7f1203f6;

    public static int cp_06650_FR = 0x7f1203f7;

    public static int cp_06655_ES = 0x7f1203f8;

    public static int cp_06656_ES = 0x7f1203f9;

    public static int cp_06657_ES = 0x7f1203fa;

    public static int cp_06658_ES = 0x7f1203fb;

    public static int cp_06659_ES = 0x7f1203fc;

    public static int cp_06660_ES = 0x7f1203fd;

    public static int cp_06670_ES = 0x7f1203fe;

    public static int cp_06678_ES = 0x7f1203ff;

    public static int cp_06679_ES = 0x7f120400;

    public static int cp_06680_ES = 0x7f120401;

    public static int cp_06689_ES = 0x7f120402;

    public static int cp_06690_ES = 0x7f120403;

    public static int cp_06692_ES = 0x7f120404;

    public static int cp_06700_ES = 0x7f120405;

    public static int cp_06710_ES = 0x7f120406;

    public static int cp_06711_ES = 0x7f120407;

    public static int cp_06712_ES = 0x7f120408;

    public static int cp_06713_ES = 0x7f120409;

    public static int cp_06714_ES = 0x7f12040a;

    public static int cp_06715_ES = 0x7f12040b;

    public static int cp_06716_ES = 0x7f12040c;

    public static int cp_06717_ES = 0x7f12040d;

    public static int cp_06720_ES = 0x7f12040e;

    public static int cp_06730_ES = 0x7f12040f;

    public static int cp_06731_ES = 0x7f120410;

    public static int cp_06740_ES = 0x7f120411;

    public static int cp_06750_ES = 0x7f120412;

    public static int cp_06760_ES = 0x7f120413;

    public static int cp_06770_ES = 0x7f120414;

    public static int cp_06800_ES = 0x7f120415;

    public static int cp_06810_ES = 0x7f120416;

    public static int cp_06820_ES = 0x7f120417;

    public static int cp_06830_ES = 0x7f120418;

    public static int cp_06840_ES = 0x7f120419;

    public static int cp_06850_ES = 0x7f12041a;

    public static int cp_06860_ES = 0x7f12041b;

    public static int cp_06870_ES = 0x7f12041c;

    public static int cp_06880_ES = 0x7f12041d;

    public static int cp_06890_ES = 0x7f12041e;

    public static int cp_06891_ES = 0x7f12041f;

    public static int cp_06892_ES = 0x7f120420;

    public static int cp_06893_ES = 0x7f120421;

    public static int cp_06894_ES = 0x7f120422;

    public static int cp_06900_ES = 0x7f120423;

    public static int cp_06906_ES = 0x7f120424;

    public static int cp_06907_ES = 0x7f120425;

    public static int cp_06908_ES = 0x7f120426;

    public static int cp_06909_ES = 0x7f120427;

    public static int cp_06910_ES = 0x7f120428;

    public static int cp_06919_ES = 0x7f120429;

    public static int cp_06920_ES = 0x7f12042a;

    public static int cp_06927_ES = 0x7f12042b;

    public static int cp_06928_ES = 0x7f12042c;

    public static int cp_06929_ES = 0x7f12042d;

    public static int cp_06930_ES = 0x7f12042e;

    public static int cp_06939_ES = 0x7f12042f;

    public static int cp_06940_ES = 0x7f120430;

    public static int cp_06950_ES = 0x7f120431;

    public static int cp_06950_FR = 0x7f120432;

    public static int cp_06960_ES = 0x7f120433;

    public static int cp_06970_ES = 0x7f120434;

    public static int cp_06980_ES = 0x7f120435;

    public static int cp_07001_ES = 0x7f120436;

    public static int cp_07002_ES = 0x7f120437;

    public static int cp_07003_ES = 0x7f120438;

    public static int cp_07004_ES = 0x7f120439;

    public static int cp_07005_ES = 0x7f12043a;

    public static int cp_07006_ES = 0x7f12043b;

    public static int cp_07007_ES = 0x7f12043c;

    public static int cp_07008_ES = 0x7f12043d;

    public static int cp_07009_ES = 0x7f12043e;

    public static int cp_07010_ES = 0x7f12043f;

    public static int cp_07011_ES = 0x7f120440;

    public static int cp_07012_ES = 0x7f120441;

    public static int cp_07013_ES = 0x7f120442;

    public static int cp_07014_ES = 0x7f120443;

    public static int cp_07015_ES = 0x7f120444;

    public static int cp_07100_ES = 0x7f120445;

    public static int cp_07100_FR = 0x7f120446;

    public static int cp_07101_ES = 0x7f120447;

    public static int cp_07108_ES = 0x7f120448;

    public static int cp_07109_ES = 0x7f120449;

    public static int cp_07110_ES = 0x7f12044a;

    public static int cp_07120_ES = 0x7f12044b;

    public static int cp_07140_ES = 0x7f12044c;

    public static int cp_07141_ES = 0x7f12044d;

    public static int cp_07142_ES = 0x7f12044e;

    public static int cp_07144_ES = 0x7f12044f;

    public static int cp_07150_ES = 0x7f120450;

    public static int cp_07157_ES = 0x7f120451;

    public static int cp_07159_ES = 0x7f120452;

    public static int cp_07160_ES = 0x7f120453;

    public static int cp_07170_ES = 0x7f120454;

    public static int cp_07179_ES = 0x7f120455;

    public static int cp_07180_ES = 0x7f120456;

    public static int cp_07181_ES = 0x7f120457;

    public static int cp_07183_ES = 0x7f120458;

    public static int cp_07184_ES = 0x7f120459;

    public static int cp_07190_ES = 0x7f12045a;

    public static int cp_07191_ES = 0x7f12045b;

    public static int cp_07192_ES = 0x7f12045c;

    public static int cp_07193_ES = 0x7f12045d;

    public static int cp_07194_ES = 0x7f12045e;

    public static int cp_07195_ES = 0x7f12045f;

    public static int cp_07196_ES = 0x7f120460;

    public static int cp_07198_ES = 0x7f120461;

    public static int cp_07200_ES = 0x7f120462;

    public static int cp_07208_ES = 0x7f120463;

    public static int cp_07209_ES = 0x7f120464;

    public static int cp_07210_ES = 0x7f120465;

    public static int cp_07220_ES = 0x7f120466;

    public static int cp_07230_ES = 0x7f120467;

    public static int cp_07240_ES = 0x7f120468;

    public static int cp_07250_ES = 0x7f120469;

    public static int cp_07260_ES = 0x7f12046a;

    public static int cp_07300_ES = 0x7f12046b;

    public static int cp_07310_ES = 0x7f12046c;

    public static int cp_07311_ES = 0x7f12046d;

    public static int cp_07312_ES = 0x7f12046e;

    public static int cp_07313_ES = 0x7f12046f;

    public static int cp_07314_ES = 0x7f120470;

    public static int cp_07315_ES = 0x7f120471;

    public static int cp_07316_ES = 0x7f120472;

    public static int cp_07320_ES = 0x7f120473;

    public static int cp_07330_ES = 0x7f120474;

    public static int cp_07340_ES = 0x7f120475;

    public static int cp_07349_ES = 0x7f120476;

    public static int cp_07350_ES = 0x7f120477;

    public static int cp_07360_ES = 0x7f120478;

    public static int cp_07369_ES = 0x7f120479;

    public static int cp_07400_ES = 0x7f12047a;

    public static int cp_07420_ES = 0x7f12047b;

    public static int cp_07430_ES = 0x7f12047c;

    public static int cp_07440_ES = 0x7f12047d;

    public static int cp_07450_ES = 0x7f12047e;

    public static int cp_07458_ES = 0x7f12047f;

    public static int cp_07459_ES = 0x7f120480;

    public static int cp_07460_ES = 0x7f120481;

    public static int cp_07469_ES = 0x7f120482;

    public static int cp_07470_ES = 0x7f120483;

    public static int cp_07500_ES = 0x7f120484;

    public static int cp_07509_ES = 0x7f120485;

    public static int cp_07510_ES = 0x7f120486;

    public static int cp_07518_ES = 0x7f120487;

    public static int cp_07519_ES = 0x7f120488;

    public static int cp_07520_ES = 0x7f120489;

    public static int cp_07529_ES = 0x7f12048a;

    public static int cp_07530_ES = 0x7f12048b;

    public static int cp_07540_ES = 0x7f12048c;

    public static int cp_07550_ES = 0x7f12048d;

    public static int cp_07559_ES = 0x7f12048e;

    public static int cp_07560_ES = 0x7f12048f;

    public static int cp_07570_ES = 0x7f120490;

    public static int cp_07579_ES = 0x7f120491;

    public static int cp_07580_ES = 0x7f120492;

    public static int cp_07589_ES = 0x7f120493;

    public static int cp_07590_ES = 0x7f120494;

    public static int cp_07610_ES = 0x7f120495;

    public static int cp_07611_ES = 0x7f120496;

    public static int cp_07620_ES = 0x7f120497;

    public static int cp_07630_ES = 0x7f120498;

    public static int cp_07638_ES = 0x7f120499;

    public static int cp_07639_ES = 0x7f12049a;

    public static int cp_07640_ES = 0x7f12049b;

    public static int cp_07650_ES = 0x7f12049c;

    public static int cp_07659_ES = 0x7f12049d;

    public static int cp_07660_ES = 0x7f12049e;

    public static int cp_07669_ES = 0x7f12049f;

    public static int cp_07670_ES = 0x7f1204a0;

    public static int cp_07680_ES = 0x7f1204a1;

    public static int cp_07688_ES = 0x7f1204a2;

    public static int cp_07689_ES = 0x7f1204a3;

    public static int cp_07690_ES = 0x7f1204a4;

    public static int cp_07691_ES = 0x7f1204a5;

    public static int cp_07701_ES = 0x7f1204a6;

    public static int cp_07702_ES = 0x7f1204a7;

    public static int cp_07703_ES = 0x7f1204a8;

    public static int cp_07710_ES = 0x7f1204a9;

    public static int cp_07711_ES = 0x7f1204aa;

    public static int cp_07712_ES = 0x7f1204ab;

    public static int cp_07713_ES = 0x7f1204ac;

    public static int cp_07714_ES = 0x7f1204ad;

    public static int cp_07720_ES = 0x7f1204ae;

    public static int cp_07730_ES = 0x7f1204af;

    public static int cp_07740_ES = 0x7f1204b0;

    public static int cp_07748_ES = 0x7f1204b1;

    public static int cp_07749_ES = 0x7f1204b2;

    public static int cp_07760_ES = 0x7f1204b3;

    public static int cp_07769_ES = 0x7f1204b4;

    public static int cp_07800_ES = 0x7f1204b5;

    public static int cp_07810_ES = 0x7f1204b6;

    public static int cp_07811_ES = 0x7f1204b7;

    public static int cp_07812_ES = 0x7f1204b8;

    public static int cp_07814_ES = 0x7f1204b9;

    public static int cp_07815_ES = 0x7f1204ba;

    public static int cp_07816_ES = 0x7f1204bb;

    public static int cp_07817_ES = 0x7f1204bc;

    public static int cp_07818_ES = 0x7f1204bd;

    public static int cp_07819_ES = 0x7f1204be;

    public static int cp_07820_ES = 0x7f1204bf;

    public static int cp_07828_ES = 0x7f1204c0;

    public static int cp_07829_ES = 0x7f1204c1;

    public static int cp_07830_ES = 0x7f1204c2;

    public static int cp_07839_ES = 0x7f1204c3;

    public static int cp_07840_ES = 0x7f1204c4;

    public static int cp_07849_ES = 0x7f1204c5;

    public static int cp_07850_ES = 0x7f1204c6;

    public static int cp_07860_ES = 0x7f1204c7;

    public static int cp_07870_ES = 0x7f1204c8;

    public static int cp_07871_ES = 0x7f1204c9;

    public static int cp_07872_ES = 0x7f1204ca;

    public static int cp_08001_ES = 0x7f1204cb;

    public static int cp_08002_ES = 0x7f1204cc;

    public static int cp_08003_ES = 0x7f1204cd;

    public static int cp_08004_ES = 0x7f1204ce;

    public static int cp_08005_ES = 0x7f1204cf;

    public static int cp_08006_ES = 0x7f1204d0;

    public static int cp_08007_ES = 0x7f1204d1;

    public static int cp_08008_ES = 0x7f1204d2;

    public static int cp_08009_ES = 0x7f1204d3;

    public static int cp_08010_ES = 0x7f1204d4;

    public static int cp_08011_ES = 0x7f1204d5;

    public static int cp_08012_ES = 0x7f1204d6;

    public static int cp_08013_ES = 0x7f1204d7;

    public static int cp_08014_ES = 0x7f1204d8;

    public static int cp_08015_ES = 0x7f1204d9;

    public static int cp_08016_ES = 0x7f1204da;

    public static int cp_08017_ES = 0x7f1204db;

    public static int cp_08018_ES = 0x7f1204dc;

    public static int cp_08019_ES = 0x7f1204dd;

    public static int cp_08020_ES = 0x7f1204de;

    public static int cp_08021_ES = 0x7f1204df;

    public static int cp_08022_ES = 0x7f1204e0;

    public static int cp_08023_ES = 0x7f1204e1;

    public static int cp_08024_ES = 0x7f1204e2;

    public static int cp_08025_ES = 0x7f1204e3;

    public static int cp_08026_ES = 0x7f1204e4;

    public static int cp_08027_ES = 0x7f1204e5;

    public static int cp_08028_ES = 0x7f1204e6;

    public static int cp_08029_ES = 0x7f1204e7;

    public static int cp_08030_ES = 0x7f1204e8;

    public static int cp_08031_ES = 0x7f1204e9;

    public static int cp_08032_ES = 0x7f1204ea;

    public static int cp_08033_ES = 0x7f1204eb;

    public static int cp_08034_ES = 0x7f1204ec;

    public static int cp_08035_ES = 0x7f1204ed;

    public static int cp_08036_ES = 0x7f1204ee;

    public static int cp_08037_ES = 0x7f1204ef;

    public static int cp_08038_ES = 0x7f1204f0;

    public static int cp_08039_ES = 0x7f1204f1;

    public static int cp_08040_ES = 0x7f1204f2;

    public static int cp_08041_ES = 0x7f1204f3;

    public static int cp_08042_ES = 0x7f1204f4;

    public static int cp_08075_ES = 0x7f1204f5;

    public static int cp_08100_ES = 0x7f1204f6;

    public static int cp_08104_ES = 0x7f1204f7;

    public static int cp_08105_ES = 0x7f1204f8;

    public static int cp_08106_ES = 0x7f1204f9;

    public static int cp_08107_ES = 0x7f1204fa;

    public static int cp_08110_ES = 0x7f1204fb;

    public static int cp_08120_ES = 0x7f1204fc;

    public static int cp_08130_ES = 0x7f1204fd;

    public static int cp_08140_ES = 0x7f1204fe;

    public static int cp_08146_ES = 0x7f1204ff;

    public static int cp_08148_ES = 0x7f120500;

    public static int cp_08150_ES = 0x7f120501;

    public static int cp_08160_ES = 0x7f120502;

    public static int cp_08170_ES = 0x7f120503;

    public static int cp_08171_ES = 0x7f120504;

    public static int cp_08172_ES = 0x7f120505;

    public static int cp_08173_ES = 0x7f120506;

    public static int cp_08174_ES = 0x7f120507;

    public static int cp_08178_ES = 0x7f120508;

    public static int cp_08180_ES = 0x7f120509;

    public static int cp_08181_ES = 0x7f12050a;

    public static int cp_08182_ES = 0x7f12050b;

    public static int cp_08183_ES = 0x7f12050c;

    public static int cp_08184_ES = 0x7f12050d;

    public static int cp_08185_ES = 0x7f12050e;

    public static int cp_08186_ES = 0x7f12050f;

    public static int cp_08187_ES = 0x7f120510;

    public static int cp_08188_ES = 0x7f120511;

    public static int cp_08189_ES = 0x7f120512;

    public static int cp_08191_ES = 0x7f120513;

    public static int cp_08192_ES = 0x7f120514;

    public static int cp_08193_ES = 0x7f120515;

    public static int cp_08194_ES = 0x7f120516;

    public static int cp_08195_ES = 0x7f120517;

    public static int cp_08196_ES = 0x7f120518;

    public static int cp_08197_ES = 0x7f120519;

    public static int cp_08198_ES = 0x7f12051a;

    public static int cp_08199_ES = 0x7f12051b;

    public static int cp_08201_ES = 0x7f12051c;

    public static int cp_08202_ES = 0x7f12051d;

    public static int cp_08203_ES = 0x7f12051e;

    public static int cp_08204_ES = 0x7f12051f;

    public static int cp_08205_ES = 0x7f120520;

    public static int cp_08206_ES = 0x7f120521;

    public static int cp_08207_ES = 0x7f120522;

    public static int cp_08208_ES = 0x7f120523;

    public static int cp_08210_ES = 0x7f120524;

    public static int cp_08211_ES = 0x7f120525;

    public static int cp_08212_ES = 0x7f120526;

    public static int cp_08213_ES = 0x7f120527;

    public static int cp_08214_ES = 0x7f120528;

    public static int cp_08220_ES = 0x7f120529;

    public static int cp_08221_ES = 0x7f12052a;

    public static int cp_08222_ES = 0x7f12052b;
  }
}
