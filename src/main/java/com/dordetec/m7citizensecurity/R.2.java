package com.dordetec.m7citizensecurity;

public final class R {

    public static final class string {
        private string() {}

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
