package com.dordetec.m7citizensecurity;

/**
 * Generated resource class R. The nested classes hold the integer identifiers of the app's
 * resources.
 */
public final class R {

  public static final class color {

    public static int colorEnviado = 0x7f050000;
  }

  public static final class drawable {

    public static int ic_arrow_back = 0x7f070000;

    public static int m7_logo_vg = 0x7f070001;

    public static int notificacion_icon = 0x7f070002;
  }

  public static final class id {

    public static int botonemergencia = 0x7f090000;

    public static int btnStop = 0x7f090001;

    public static int buttonwidget = 0x7f090002;

    public static int chatActContainer = 0x7f090003;

    public static int compose_chat = 0x7f090004;

    public static int gpsbutton = 0x7f090005;

    public static int layout = 0x7f090006;

    public static int lbltitle_vg = 0x7f090007;

    public static int lbltitle_vg_enviada = 0x7f090008;

    public static int okbutton = 0x7f090009;

    public static int progreso = 0x7f09000a;

    public static int remainingTime = 0x7f09000b;

    public static int webNavigationLayout = 0x7f09000c;

    public static int webView01 = 0x7f09000d;

    public static int webViewBck = 0x7f09000e;
  }

  public static final class layout {

    public static int actividadppal_layout = 0x7f0c0000;

    public static int activity_chat = 0x7f0c0001;

    public static int appwidget_m7pass = 0x7f0c0002;

    public static int appwidget_mad = 0x7f0c0003;

    public static int appwidget_vg = 0x7f0c0004;

    public static int custome_notification = 0x7f0c0005;

    public static int dialog = 0x7f0c0006;

    public static int fragment_chat = 0x7f0c0007;

    public static int notificacion_vg_enviada = 0x7f0c0008;

    public static int notification_timedalert = 0x7f0c0009;

    public static int notification_vg = 0x7f0c000a;

    public static int web_navigation_activity = 0x7f0c000b;
  }

  public static final class raw {

    public static int silence = 0x7f100000;
  }

  public static final class string {
    private string() {}


    public static int acceptAllPermissions = 0x7f112b89;

    public static int action_exit = 0x7f112b8a;

    public static int action_no = 0x7f112b8b;

    public static int action_si = 0x7f112b8c;

    public static int alertaMsg3 = 0x7f112b8d;

    public static int alertaMsg4 = 0x7f112b8e;

    public static int app_name = 0x7f112b8f;

    public static int authHwUnavaiable = 0x7f112b90;

    public static int authInitError = 0x7f112b91;

    public static int authKeyExpired = 0x7f112b92;

    public static int authLoadSubtitle = 0x7f112b93;

    public static int authNotAvaiable = 0x7f112b94;

    public static int authNotEnrolled = 0x7f112b95;

    public static int authNotSupported = 0x7f112b96;

    public static int authRequiresUpdate = 0x7f112b97;

    public static int authStoreError = 0x7f112b98;

    public static int authStoreSuccess = 0x7f112b99;

    public static int authSubTitleStore = 0x7f112b9a;

    public static int authSuccess = 0x7f112b9b;

    public static int authUnknown = 0x7f112b9c;

    public static int btn_doNotChangeAndRemind = 0x7f112b9d;

    public static int btn_makeChanges = 0x7f112b9e;

    public static int btn_remindMeLater = 0x7f112b9f;

    public static int chatbot_incomplete_response = 0x7f112ba0;

    public static int chatbot_status_generic_error = 0x7f112ba1;

    public static int chatbot_status_invalid_prompt = 0x7f112ba2;

    public static int chatbot_status_missing_parameter = 0x7f112ba3;

    public static int chatbot_status_token_limit = 0x7f112ba4;

    public static int chatbot_status_unknown_user = 0x7f112ba5;

    public static int chatbot_status_user_cooldown = 0x7f112ba6;

    public static int checkbox_dontshowagain = 0x7f112ba7;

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

    public static int cp_50630_ES = 2131831048;

    public static int cp_50650_ES = 2131831049;

    public static int cp_50660_ES = 2131831050;

    public static int cp_50670_ES = 2131831051;

    public static int cp_50686_ES = 2131831052;

    public static int cp_50690_ES = 2131831053;

    public static int cp_50700_ES = 2131831054;

    public static int cp_50720_ES = 2131831055;

    public static int cp_50730_ES = 2131831056;

    public static int cp_50740_ES = 2131831057;

    public static int cp_50741_ES = 2131831058;

    public static int cp_50770_ES = 2131831059;

    public static int cp_50790_ES = 2131831060;

    public static int cp_50795_ES = 2131831061;

    public static int cp_50800_ES = 2131831062;

    public static int cp_50810_ES = 2131831063;

    public static int cp_50830_ES = 2131831064;

    public static int cp_50840_ES = 2131831065;

    public static int cp_51001_ES = 2131831066;

    public static int cp_51002_ES = 2131831067;

    public static int cp_51003_ES = 2131831068;

    public static int cp_51004_ES = 2131831069;

    public static int cp_51005_ES = 2131831070;

    public static int cp_52001_ES = 2131831071;

    public static int cp_52002_ES = 2131831072;

    public static int cp_52003_ES = 2131831073;

    public static int cp_52004_ES = 2131831074;

    public static int cp_52005_ES = 2131831075;

    public static int cp_52006_ES = 2131831076;

    public static int cp_53940_FR = 2131831077;

    public static int cp_54300_FR = 2131831078;

    public static int cp_54410_FR = 2131831079;

    public static int cp_56400_FR = 2131831080;

    public static int cp_57155_FR = 2131831081;

    public static int cp_59000_FR = 2131831082;

    public static int cp_59120_FR = 2131831083;

    public static int cp_59170_FR = 2131831084;

    public static int cp_59360_FR = 2131831085;

    public static int cp_59410_FR = 2131831086;

    public static int cp_59600_FR = 2131831087;

    public static int cp_60150_FR = 2131831088;

    public static int cp_60230_FR = 2131831089;

    public static int cp_60400_FR = 2131831090;

    public static int cp_60500_FR = 2131831091;

    public static int cp_60600_FR = 2131831092;

    public static int cp_60800_FR = 2131831093;

    public static int cp_62000_FR = 2131831094;

    public static int cp_62110_FR = 2131831095;

    public static int cp_62120_FR = 2131831096;

    public static int cp_62570_FR = 2131831097;

    public static int cp_62630_FR = 2131831098;

    public static int cp_62930_FR = 2131831099;

    public static int cp_63130_FR = 2131831100;

    public static int cp_63200_FR = 2131831101;

    public static int cp_63670_FR = 2131831102;

    public static int cp_66600_FR = 2131831103;

    public static int cp_66700_FR = 2131831104;

    public static int cp_66750_FR = 2131831105;

    public static int cp_67210_FR = 2131831106;

    public static int cp_67390_FR = 2131831107;

    public static int cp_67460_FR = 2131831108;

    public static int cp_68100_FR = 2131831109;

    public static int cp_68150_FR = 2131831110;

    public static int cp_68200_FR = 2131831111;

    public static int cp_68700_FR = 2131831112;

    public static int cp_69001_FR = 2131831113;

    public static int cp_69002_FR = 2131831114;

    public static int cp_69003_FR = 2131831115;

    public static int cp_69004_FR = 2131831116;

    public static int cp_69005_FR = 2131831117;

    public static int cp_69006_FR = 2131831118;

    public static int cp_69007_FR = 2131831119;

    public static int cp_69008_FR = 2131831120;

    public static int cp_69009_FR = 2131831121;

    public static int cp_69125_FR = 2131831122;

    public static int cp_69160_FR = 2131831123;

    public static int cp_69260_FR = 2131831124;

    public static int cp_69540_FR = 2131831125;

    public static int cp_69720_FR = 2131831126;

    public static int cp_69780_FR = 2131831127;

    public static int cp_70000_FR = 2131831128;

    public static int cp_70100_FR = 2131831129;

    public static int cp_71000_FR = 2131831130;

    public static int cp_71160_FR = 2131831131;

    public static int cp_73150_FR = 2131831132;

    public static int cp_73300_FR = 2131831133;

    public static int cp_73440_FR = 2131831134;

    public static int cp_73550_FR = 2131831135;

    public static int cp_73590_FR = 2131831136;

    public static int cp_73600_FR = 2131831137;

    public static int cp_73620_FR = 2131831138;

    public static int cp_73700_FR = 2131831139;

    public static int cp_74000_FR = 2131831140;

    public static int cp_74210_FR = 2131831141;

    public static int cp_74250_FR = 2131831142;

    public static int cp_74340_FR = 2131831143;

    public static int cp_74400_FR = 2131831144;

    public static int cp_74460_FR = 2131831145;

    public static int cp_74700_FR = 2131831146;

    public static int cp_74960_FR = 2131831147;

    public static int cp_75001_FR = 2131831148;

    public static int cp_75002_FR = 2131831149;

    public static int cp_75003_FR = 2131831150;

    public static int cp_75004_FR = 2131831151;

    public static int cp_75005_FR = 2131831152;

    public static int cp_75006_FR = 2131831153;

    public static int cp_75007_FR = 2131831154;

    public static int cp_75008_FR = 2131831155;

    public static int cp_75009_FR = 2131831156;

    public static int cp_75010_FR = 2131831157;

    public static int cp_75011_FR = 2131831158;

    public static int cp_75012_FR = 2131831159;

    public static int cp_75013_FR = 2131831160;

    public static int cp_75014_FR = 2131831161;

    public static int cp_75015_FR = 2131831162;

    public static int cp_75016_FR = 2131831163;

    public static int cp_75017_FR = 2131831164;

    public static int cp_75018_FR = 2131831165;

    public static int cp_75019_FR = 2131831166;

    public static int cp_75020_FR = 2131831167;

    public static int cp_75116_FR = 2131831168;

    public static int cp_76000_FR = 2131831169;

    public static int cp_76190_FR = 2131831170;

    public static int cp_7619787_IT = 2131831171;

    public static int cp_76260_FR = 2131831172;

    public static int cp_76360_FR = 2131831173;

    public static int cp_76400_FR = 2131831174;

    public static int cp_76480_FR = 2131831175;

    public static int cp_77000_FR = 2131831176;

    public static int cp_77100_FR = 2131831177;

    public static int cp_77184_FR = 2131831178;

    public static int cp_77186_FR = 2131831179;

    public static int cp_77350_FR = 2131831180;

    public static int cp_77400_FR = 2131831181;

    public static int cp_77515_FR = 2131831182;

    public static int cp_77700_FR = 2131831183;

    public static int cp_78120_FR = 2131831184;

    public static int cp_78160_FR = 2131831185;

    public static int cp_78240_FR = 2131831186;

    public static int cp_78290_FR = 2131831187;

    public static int cp_78400_FR = 2131831188;

    public static int cp_78480_FR = 2131831189;

    public static int cp_78500_FR = 2131831190;

    public static int cp_78740_FR = 2131831191;

    public static int cp_78750_FR = 2131831192;

    public static int cp_78820_FR = 2131831193;

    public static int cp_80100_IT = 2131831194;

    public static int cp_80121_IT = 2131831195;

    public static int cp_80122_IT = 2131831196;

    public static int cp_80123_IT = 2131831197;

    public static int cp_80124_IT = 2131831198;

    public static int cp_80125_IT = 2131831199;

    public static int cp_80126_IT = 2131831200;

    public static int cp_80127_IT = 2131831201;

    public static int cp_80128_IT = 2131831202;

    public static int cp_80129_IT = 2131831203;

    public static int cp_80131_IT = 2131831204;

    public static int cp_80132_IT = 2131831205;

    public static int cp_80133_IT = 2131831206;

    public static int cp_80134_IT = 2131831207;

    public static int cp_80135_IT = 2131831208;

    public static int cp_80136_IT = 2131831209;

    public static int cp_80137_IT = 2131831210;

    public static int cp_80138_IT = 2131831211;

    public static int cp_80139_IT = 2131831212;

    public static int cp_80141_IT = 2131831213;

    public static int cp_80142_IT = 2131831214;

    public static int cp_80143_IT = 2131831215;

    public static int cp_80144_IT = 2131831216;

    public static int cp_80145_IT = 2131831217;

    public static int cp_80146_IT = 2131831218;

    public static int cp_80147_IT = 2131831219;

    public static int cp_80331_DE = 2131831220;

    public static int cp_80333_DE = 2131831221;

    public static int cp_80335_DE = 2131831222;

    public static int cp_80336_DE = 2131831223;

    public static int cp_80337_DE = 2131831224;

    public static int cp_80339_DE = 2131831225;

    public static int cp_80469_DE = 2131831226;

    public static int cp_80480_FR = 2131831227;

    public static int cp_80538_DE = 2131831228;

    public static int cp_80539_DE = 2131831229;

    public static int cp_80600_FR = 2131831230;

    public static int cp_80634_DE = 2131831231;

    public static int cp_80636_DE = 2131831232;

    public static int cp_80637_DE = 2131831233;

    public static int cp_80638_DE = 2131831234;

    public static int cp_80639_DE = 2131831235;

    public static int cp_80686_DE = 2131831236;

    public static int cp_80687_DE = 2131831237;

    public static int cp_80689_DE = 2131831238;

    public static int cp_80796_DE = 2131831239;

    public static int cp_80797_DE = 2131831240;

    public static int cp_80798_DE = 2131831241;

    public static int cp_80799_DE = 2131831242;

    public static int cp_80801_DE = 2131831243;

    public static int cp_80802_DE = 2131831244;

    public static int cp_80803_DE = 2131831245;

    public static int cp_80804_DE = 2131831246;

    public static int cp_80805_DE = 2131831247;

    public static int cp_80807_DE = 2131831248;

    public static int cp_80809_DE = 2131831249;

    public static int cp_80840_FR = 2131831250;

    public static int cp_80933_DE = 2131831251;

    public static int cp_80935_DE = 2131831252;

    public static int cp_80937_DE = 2131831253;

    public static int cp_80939_DE = 2131831254;

    public static int cp_80992_DE = 2131831255;

    public static int cp_80993_DE = 2131831256;

    public static int cp_80995_DE = 2131831257;

    public static int cp_80997_DE = 2131831258;

    public static int cp_80999_DE = 2131831259;

    public static int cp_81241_DE = 2131831260;

    public static int cp_81243_DE = 2131831261;

    public static int cp_81245_DE = 2131831262;

    public static int cp_81247_DE = 2131831263;

    public static int cp_81249_DE = 2131831264;

    public static int cp_81369_DE = 2131831265;

    public static int cp_81371_DE = 2131831266;

    public static int cp_81373_DE = 2131831267;

    public static int cp_81375_DE = 2131831268;

    public static int cp_81377_DE = 2131831269;

    public static int cp_81379_DE = 2131831270;

    public static int cp_81475_DE = 2131831271;

    public static int cp_81476_DE = 2131831272;

    public static int cp_81477_DE = 2131831273;

    public static int cp_81479_DE = 2131831274;

    public static int cp_81539_DE = 2131831275;

    public static int cp_81541_DE = 2131831276;

    public static int cp_81543_DE = 2131831277;

    public static int cp_81545_DE = 2131831278;

    public static int cp_81547_DE = 2131831279;

    public static int cp_81549_DE = 2131831280;

    public static int cp_81667_DE = 2131831281;

    public static int cp_81669_DE = 2131831282;

    public static int cp_81671_DE = 2131831283;

    public static int cp_81673_DE = 2131831284;

    public static int cp_81675_DE = 2131831285;

    public static int cp_81677_DE = 2131831286;

    public static int cp_81679_DE = 2131831287;

    public static int cp_81735_DE = 2131831288;

    public static int cp_81737_DE = 2131831289;

    public static int cp_81739_DE = 2131831290;

    public static int cp_81825_DE = 2131831291;

    public static int cp_81827_DE = 2131831292;

    public static int cp_81829_DE = 2131831293;

    public static int cp_81925_DE = 2131831294;

    public static int cp_81927_DE = 2131831295;

    public static int cp_81929_DE = 2131831296;

    public static int cp_83120_FR = 2131831297;

    public static int cp_83149_FR = 2131831298;

    public static int cp_83150_FR = 2131831299;

    public static int cp_83270_FR = 2131831300;

    public static int cp_83300_FR = 2131831301;

    public static int cp_83400_FR = 2131831302;

    public static int cp_83440_FR = 2131831303;

    public static int cp_83560_FR = 2131831304;

    public static int cp_83680_FR = 2131831305;

    public static int cp_83890_FR = 2131831306;

    public static int cp_84100_FR = 2131831307;

    public static int cp_84270_FR = 2131831308;

    public static int cp_84450_FR = 2131831309;

    public static int cp_84500_FR = 2131831310;

    public static int cp_84600_FR = 2131831311;

    public static int cp_84700_FR = 2131831312;

    public static int cp_85110_FR = 2131831313;

    public static int cp_85764_DE = 2131831314;

    public static int cp_86000_FR = 2131831315;

    public static int cp_88130_FR = 2131831316;

    public static int cp_88200_FR = 2131831317;

    public static int cp_88800_FR = 2131831318;

    public static int cp_89100_FR = 2131831319;

    public static int cp_89170_FR = 2131831320;

    public static int cp_91130_FR = 2131831321;

    public static int cp_91150_FR = 2131831322;

    public static int cp_91200_FR = 2131831323;

    public static int cp_91250_FR = 2131831324;

    public static int cp_91340_FR = 2131831325;

    public static int cp_91580_FR = 2131831326;

    public static int cp_92160_FR = 2131831327;

    public static int cp_92270_FR = 2131831328;

    public static int cp_92800_FR = 2131831329;

    public static int cp_93150_FR = 2131831330;

    public static int cp_93160_FR = 2131831331;

    public static int cp_93190_FR = 2131831332;

    public static int cp_93420_FR = 2131831333;

    public static int cp_93600_FR = 2131831334;

    public static int cp_94230_FR = 2131831335;

    public static int cp_94370_FR = 2131831336;

    public static int cp_95000_FR = 2131831337;

    public static int cp_95100_FR = 2131831338;

    public static int cp_95110_FR = 2131831339;

    public static int cp_95130_FR = 2131831340;

    public static int cp_95250_FR = 2131831341;

    public static int cp_95280_FR = 2131831342;

    public static int cp_95300_FR = 2131831343;

    public static int cp_95320_FR = 2131831344;

    public static int cp_95360_FR = 2131831345;

    public static int cp_95500_FR = 2131831346;

    public static int cp_95580_FR = 2131831347;

    public static int default_web_client_id = 2131831351;

    public static int error_occur = 2131831355;

    public static int error_request_stream = 2131831356;

    public static int firebase_database_url = 2131831368;

    public static int gcm_defaultSenderId = 2131831369;

    public static int geoposicionando = 2131831373;

    public static int geoposicionandoplpv = 2131831374;

    public static int google_api_key = 2131831375;

    public static int google_app_id = 2131831376;

    public static int google_crash_reporting_api_key = 2131831377;

    public static int google_storage_bucket = 2131831378;

    public static int hello_world = 2131831379;

    public static int info_msg_008 = 2131831384;

    public static int info_msg_009 = 2131831385;

    public static int info_msg_010 = 2131831386;

    public static int info_msg_011 = 2131831387;

    public static int info_msg_012 = 2131831388;

    public static int info_msg_013 = 2131831389;

    public static int info_msg_014 = 2131831390;

    public static int info_msg_015 = 2131831391;

    public static int info_msg_016 = 2131831392;

    public static int low_storage_error = 2131831394;

    public static int m7citizensecurity = 2131831478;

    public static int m7citizensecuritydone = 2131831479;

    public static int mqtt_host = 0x7f112ba8;

    public static int mqtt_password = 0x7f112ba9;

    public static int mqtt_port = 0x7f112baa;

    public static int mqtt_user = 0x7f112bab;

    public static int msg_abriendoappexterna = 2131831502;

    public static int msg_access_request_limit = 2131831503;

    public static int msg_access_request_send = 2131831504;

    public static int msg_access_request_tmp_approve = 2131831505;

    public static int msg_activateNotificationsForCity = 2131831506;

    public static int msg_activateNotificationsForIncidents = 2131831507;

    public static int msg_activate_agent_mode = 2131831508;

    public static int msg_activate_plpv = 2131831509;

    public static int msg_activate_vg = 2131831510;

    public static int msg_agent_enabled = 2131831511;

    public static int msg_alert_sended = 2131831512;

    public static int msg_areYouSure = 2131831513;

    public static int msg_asociacion_existente = 2131831514;

    public static int msg_asociacion_finalizada = 2131831515;

    public static int msg_autoarranque = 2131831516;

    public static int msg_batteryoptimization_warn1 = 2131831517;

    public static int msg_batteryoptimization_warn2 = 2131831518;

    public static int msg_batteryoptimization_warn3 = 2131831519;

    public static int msg_batteryoptimization_warn4 = 2131831520;

    public static int msg_bien_alerta_preventiva = 2131831521;

    public static int msg_bien_cancelada_alerta = 2131831522;

    public static int msg_camaras_autenticacion_fallida = 2131831523;

    public static int msg_camaras_no_disponibles = 2131831524;

    public static int msg_cancela_alerta_activa = 2131831525;

    public static int msg_complete_registration = 2131831526;

    public static int msg_confirmarRegistro = 2131831527;

    public static int msg_documents_no_available = 2131831528;

    public static int msg_duplicacion = 2131831529;

    public static int msg_emailobligatorio = 2131831530;

    public static int msg_enviarpos = 2131831531;

    public static int msg_enviarpos_agente = 2131831532;

    public static int msg_enviarpos_confirm = 2131831533;

    public static int msg_enviarpos_siempre = 2131831534;

    public static int msg_error_asociando = 2131831535;

    public static int msg_error_delete = 2131831536;

    public static int msg_error_delete_plate = 2131831537;

    public static int msg_error_empty_values = 2131831538;

    public static int msg_error_read_json = 2131831539;

    public static int msg_errorconexion = 2131831540;

    public static int msg_errorconexionlentaoerror = 2131831541;

    public static int msg_info = 2131831542;

    public static int msg_info_exit = 2131831543;

    public static int msg_limite_asociaciones = 2131831544;

    public static int msg_limitedFunctionality = 2131831545;

    public static int msg_mal_alerta_preventiva = 2131831546;

    public static int msg_no_asociacion = 2131831547;

    public static int msg_no_background_location = 2131831548;

    public static int msg_nogps = 2131831549;

    public static int msg_nohayregistro = 2131831550;

    public static int msg_noregistrado = 2131831551;

    public static int msg_plate_deleteado = 2131831552;

    public static int msg_posvisible = 2131831553;

    public static int msg_registrado = 2131831554;

    public static int msg_registrocompletado = 2131831555;

    public static int msg_registroerror = 2131831556;

    public static int msg_registrorepetido = 2131831557;

    public static int msg_reinicia_proceso_agente = 2131831558;

    public static int msg_salirdelaapp = 2131831559;

    public static int msg_selecciona_tiempo = 2131831560;

    public static int msg_selecciona_usuarios = 2131831561;

    public static int msg_sendAnyway = 2131831562;

    public static int msg_sortir = 2131831563;

    public static int msg_tornaralmenu = 2131831564;

    public static int msg_usuario_deleteado = 2131831565;

    public static int msg_videopush_noavaiable = 2131831566;

    public static int msg_videopush_professional = 2131831567;

    public static int no_camera_permission = 2131831637;

    public static int ok = 2131831639;

    public static int permission_camera_rationale = 2131831645;

    public static int pregunta_push_baliza = 2131831646;

    public static int project_id = 2131831647;

    public static int read_barcode = 2131831650;

    public static int returnToApp = 2131831651;

    public static int start = 2131831660;

    public static int stop = 2131831665;

    public static int tag_archivo = 2131831668;

    public static int tancar = 2131831669;

    public static int title_activity_main = 2131831671;

    public static int tituloAlertaPermisosAgente = 2131831672;

    public static int txt_ajustes = 2131831675;

    public static int txt_aviso = 2131831676;

    public static int txt_boton_compartir = 2131831677;

    public static int txt_compartir = 2131831678;

    public static int txt_delete_asociacion = 2131831679;

    public static int txt_delete_asociacion_plate = 2131831680;

    public static int txt_envia_asociacion = 2131831681;

    public static int txt_enviado_desde = 2131831682;

    public static int txt_gpsoff = 2131831683;

    public static int txt_push_incidencia_entrante = 2131831684;

    public static int txt_push_incidencia_entrante_backoffice = 2131831685;

    public static int txt_tienesmensajes = 2131831686;

    public static int url_descarga_app = 2131831687;

    public static int use_flash = 2131831688;
  }

  public static final class style {
    private style() {}


    public static int AppFullScreenTheme = 2131886091;

    public static int DialogTheme = 2131886374;

    public static int GenericProgressBackground = 2131886379;

    public static int GenericProgressIndicator = 2131886380;
  }

  public static final class xml {
    private xml() {}


    public static int accessibility_service_config = 2132017152;

    public static int appwidget_info_large = 2132017153;

    public static int appwidget_info_large_vg = 2132017154;

    public static int appwidget_info_medium = 2132017155;

    public static int appwidget_info_medium_m7pass = 2132017156;

    public static int appwidget_info_medium_vg = 2132017157;

    public static int appwidget_info_small = 2132017158;

    public static int appwidget_info_small_m7pass = 2132017159;

    public static int appwidget_info_small_vg = 2132017160;

    public static int appwidgetproviderinfo_bcn = 2132017161;

    public static int appwidgetproviderinfo_bcn_large = 2132017162;

    public static int appwidgetproviderinfo_bcn_small = 2132017163;

    public static int appwidgetproviderinfo_mad = 2132017164;

    public static int appwidgetproviderinfo_mad_large = 2132017165;

    public static int appwidgetproviderinfo_mad_small = 2132017166;

    public static int data_extraction_rules = 2132017167;

    public static int network_security_config = 2132017172;

    public static int provider_paths = 2132017173;
  }
}
