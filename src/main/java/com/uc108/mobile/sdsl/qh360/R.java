package com.uc108.mobile.sdsl.qh360;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ct018_toast=0x7f020000;
        public static final int ct108_arrow=0x7f020001;
        public static final int ct108_arrow_down=0x7f020002;
        public static final int ct108_arrow_select=0x7f020003;
        public static final int ct108_back=0x7f020004;
        public static final int ct108_background=0x7f020005;
        public static final int ct108_button0_back=0x7f020006;
        public static final int ct108_button0_back_press=0x7f020007;
        public static final int ct108_button1_back=0x7f020008;
        public static final int ct108_button1_back_press=0x7f020009;
        public static final int ct108_button1_select=0x7f02000a;
        public static final int ct108_button3_back=0x7f02000b;
        public static final int ct108_button3_back_press=0x7f02000c;
        public static final int ct108_button_clear=0x7f02000d;
        public static final int ct108_button_clicked=0x7f02000e;
        public static final int ct108_button_female=0x7f02000f;
        public static final int ct108_button_male=0x7f020010;
        public static final int ct108_button_normal=0x7f020011;
        public static final int ct108_button_select=0x7f020012;
        public static final int ct108_c_box1=0x7f020013;
        public static final int ct108_c_box2=0x7f020014;
        public static final int ct108_checkbox_select=0x7f020015;
        public static final int ct108_content_clear=0x7f020016;
        public static final int ct108_content_clear_press=0x7f020017;
        public static final int ct108_delete=0x7f020018;
        public static final int ct108_delete_down=0x7f020019;
        public static final int ct108_edittext_focus=0x7f02001a;
        public static final int ct108_edittext_frame=0x7f02001b;
        public static final int ct108_female=0x7f02001c;
        public static final int ct108_female1=0x7f02001d;
        public static final int ct108_icon_password=0x7f02001e;
        public static final int ct108_icon_phone=0x7f02001f;
        public static final int ct108_icon_sex=0x7f020020;
        public static final int ct108_icon_sex0=0x7f020021;
        public static final int ct108_icon_sex1=0x7f020022;
        public static final int ct108_icon_user=0x7f020023;
        public static final int ct108_icon_verify=0x7f020024;
        public static final int ct108_input_back=0x7f020025;
        public static final int ct108_linear_frame=0x7f020026;
        public static final int ct108_login_background=0x7f020027;
        public static final int ct108_male=0x7f020028;
        public static final int ct108_male1=0x7f020029;
        public static final int ct108_mima=0x7f02002a;
        public static final int ct108_no_border_edit=0x7f02002b;
        public static final int ct108_null=0x7f02002c;
        public static final int ct108_password_hide=0x7f02002d;
        public static final int ct108_password_show=0x7f02002e;
        public static final int ct108_phone=0x7f02002f;
        public static final int ct108_progress_inverse=0x7f020030;
        public static final int ct108_progressbar=0x7f020031;
        public static final int ct108_r_box_1=0x7f020032;
        public static final int ct108_r_box_2=0x7f020033;
        public static final int ct108_radio_button_select=0x7f020034;
        public static final int ct108_register_button=0x7f020035;
        public static final int ct108_register_button_normal=0x7f020036;
        public static final int ct108_register_button_pressed=0x7f020037;
        public static final int ct108_ret=0x7f020038;
        public static final int ct108_ret_down=0x7f020039;
        public static final int ct108_shutdown=0x7f02003a;
        public static final int ct108_shutdown_2=0x7f02003b;
        public static final int ct108_shutdown_select=0x7f02003c;
        public static final int ct108_tab=0x7f02003d;
        public static final int ct108_tab_back=0x7f02003e;
        public static final int ct108_tab_button=0x7f02003f;
        public static final int ct108_tab_press=0x7f020040;
        public static final int ct108_username_background=0x7f020041;
        public static final int ct108_x_select=0x7f020042;
        public static final int ct108_yhm=0x7f020043;
        public static final int ic_launcher=0x7f020044;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines.
    
             Example customization of dimensions originally defined in res/values/dimens.xml
             (such as screen margins) for screens with more than 820dp of available width. This
             would include 7" and 10" devices in landscape (~960dp and ~1280dp respectively).
        */
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class color {
        public static final int ct108_black=0x7f070001;
        public static final int ct108_button_text_color=0x7f07000c;
        public static final int ct108_customer_service=0x7f070012;
        public static final int ct108_darkgray=0x7f070009;
        public static final int ct108_darkorange=0x7f070006;
        public static final int ct108_error_hint=0x7f07000f;
        public static final int ct108_font_color1=0x7f070013;
        public static final int ct108_font_color_black=0x7f070014;
        public static final int ct108_font_color_blue=0x7f070015;
        public static final int ct108_font_color_gray=0x7f070016;
        public static final int ct108_font_color_orange=0x7f070017;
        public static final int ct108_font_color_orange1=0x7f070018;
        public static final int ct108_gray=0x7f070003;
        public static final int ct108_ivory=0x7f070000;
        public static final int ct108_orange=0x7f070004;
        public static final int ct108_red=0x7f070005;
        public static final int ct108_tab_font_color=0x7f070019;
        public static final int ct108_text=0x7f070010;
        public static final int ct108_text_color=0x7f07000a;
        public static final int ct108_text_hint_color=0x7f070008;
        public static final int ct108_title_button_normal=0x7f07000e;
        public static final int ct108_title_button_pressed=0x7f07000d;
        public static final int ct108_title_charactor_color=0x7f070007;
        public static final int ct108_toast_text=0x7f070011;
        public static final int ct108_u_return_text_normal=0x7f07001a;
        public static final int ct108_u_text_click=0x7f07001b;
        public static final int ct108_view_color=0x7f07000b;
        public static final int ct108_white=0x7f070002;
    }
    public static final class string {
        public static final int HLS_PAY_CARD_FAILED=0x7f05005a;
        public static final int acquire_verify_again=0x7f05002d;
        public static final int action_settings=0x7f05005d;
        public static final int admin_register=0x7f050023;
        public static final int adminlogin=0x7f05000d;
        public static final int alter_phone=0x7f050013;
        public static final int alter_userpassword=0x7f050031;
        public static final int app_name=0x7f05005b;
        public static final int basic_info=0x7f05002f;
        public static final int bindPhone=0x7f05003d;
        public static final int binding_other_phone=0x7f050014;
        public static final int binding_phone=0x7f05003b;
        public static final int bingding_phone=0x7f050002;
        public static final int binging_phone=0x7f050030;
        public static final int click_obtain=0x7f05003a;
        public static final int cocos2dx_ok=0x7f050000;
        public static final int commit=0x7f05003c;
        public static final int commit_alter=0x7f050033;
        public static final int commit_playGame=0x7f050026;
        public static final int ct108_account_active=0x7f05003e;
        public static final int ct108_bind=0x7f050056;
        public static final int ct108_commit_register=0x7f05003f;
        public static final int ct108_ensuremodify=0x7f050049;
        public static final int ct108_female=0x7f050035;
        public static final int ct108_findpassword=0x7f05004c;
        public static final int ct108_findpassword_text=0x7f05004d;
        public static final int ct108_finish_personalinfo=0x7f05004e;
        public static final int ct108_forgetpassword=0x7f050041;
        public static final int ct108_inputpassword=0x7f050043;
        public static final int ct108_inputphone=0x7f050044;
        public static final int ct108_inputusername=0x7f050042;
        public static final int ct108_inputverifycode=0x7f050045;
        public static final int ct108_login_verifycode=0x7f050058;
        public static final int ct108_male=0x7f050034;
        public static final int ct108_messagesended=0x7f05004a;
        public static final int ct108_modify=0x7f050040;
        public static final int ct108_modify_name=0x7f050052;
        public static final int ct108_modify_name_title=0x7f050054;
        public static final int ct108_modify_now=0x7f050053;
        public static final int ct108_modify_sex=0x7f050051;
        public static final int ct108_modify_sex_hint=0x7f050055;
        public static final int ct108_modifypasswordbysms=0x7f05004b;
        public static final int ct108_my_account=0x7f05004f;
        public static final int ct108_registerbyphone=0x7f050048;
        public static final int ct108_registerbyusername=0x7f050047;
        public static final int ct108_switch_account=0x7f050050;
        public static final int ct108_unbind=0x7f050057;
        public static final int ct108_usernamenotexists=0x7f050046;
        public static final int errorLogin=0x7f05000c;
        public static final int errorRegister=0x7f050021;
        public static final int errorRegisterName=0x7f050028;
        public static final int errorRegisterPassword=0x7f050027;
        public static final int errorRegisterPhone=0x7f050029;
        public static final int errorRegisterVerifycode=0x7f05002a;
        public static final int error_binding_phone=0x7f050038;
        public static final int forget_password=0x7f05000b;
        public static final int front_phonenumber=0x7f050011;
        public static final int hello_world=0x7f05005e;
        public static final int hint_password_modify=0x7f05001b;
        public static final int hint_password_old=0x7f05001c;
        public static final int hint_password_register=0x7f05001a;
        public static final int hint_user_modify=0x7f050020;
        public static final int hint_user_register=0x7f05001f;
        public static final int loading=0x7f050001;
        public static final int login=0x7f05000a;
        public static final int new_password=0x7f05002b;
        public static final int nextStep=0x7f05002e;
        public static final int notBinding_info=0x7f050015;
        public static final int oldpassword=0x7f05001e;
        public static final int one_key_register=0x7f050009;
        public static final int other_question=0x7f050025;
        public static final int password=0x7f05001d;
        public static final int pay_ct_verify=0x7f050039;
        public static final int pay_return=0x7f050032;
        public static final int personality=0x7f050008;
        public static final int phone_find=0x7f050010;
        public static final int phone_find_password=0x7f050003;
        public static final int phone_number=0x7f050037;
        public static final int phone_reset=0x7f05000e;
        public static final int phone_reset_password=0x7f05000f;
        public static final int playgame_now=0x7f050004;
        public static final int register=0x7f050019;
        public static final int register_hint=0x7f050006;
        public static final int register_protocol=0x7f050018;
        public static final int register_success=0x7f050007;
        public static final int remove_phone=0x7f050012;
        public static final int save=0x7f050036;
        public static final int say_again=0x7f050005;
        public static final int succ_binding=0x7f050016;
        public static final int tcy_customer_service=0x7f050024;
        public static final int tcyrecommender_default=0x7f050059;
        public static final int title_activity_user_center=0x7f05005c;
        public static final int user=0x7f050022;
        public static final int user_protocol=0x7f050017;
        public static final int wrongVerify=0x7f05002c;
    }
    public static final class style {
        /**
            Base application theme, dependent on API level. This theme is replaced
            by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
         */
        public static final int AppBaseTheme=0x7f060003;
        /**
            Application theme.
            All customizations that are NOT specific to a particular API-level can go here.
        */
        public static final int AppTheme=0x7f060004;
        public static final int Ct108DialogTheme=0x7f060000;
        public static final int TextAppearance=0x7f060001;
        public static final int TextAppearance_Small=0x7f060002;
    }
    public static final class id {
        public static final int acquire=0x7f090027;
        public static final int acquire_verify=0x7f09003d;
        public static final int acquire_verify_bind=0x7f090039;
        public static final int acquire_verify_image=0x7f090019;
        public static final int acuqire_verify_again=0x7f09000c;
        public static final int alterPassword=0x7f090028;
        public static final int alterPassword2_save=0x7f090024;
        public static final int alterPhone=0x7f09003b;
        public static final int alter_now=0x7f09004a;
        public static final int back=0x7f090000;
        public static final int bindphone=0x7f090050;
        public static final int buttonfemale=0x7f09002e;
        public static final int buttonmale=0x7f09002b;
        public static final int commit=0x7f09003a;
        public static final int commit_playGame=0x7f09000d;
        public static final int ct108_webView1=0x7f090001;
        public static final int customerservice=0x7f090004;
        public static final int delete_item=0x7f09001e;
        public static final int errorLogin=0x7f090014;
        public static final int errorName=0x7f090030;
        public static final int errorRegisterText=0x7f090007;
        public static final int errorhint=0x7f090012;
        public static final int errortext=0x7f090023;
        public static final int female=0x7f09002f;
        public static final int findUser=0x7f09000f;
        public static final int find_register=0x7f090013;
        public static final int forget_password=0x7f09001a;
        public static final int layout_female=0x7f09002d;
        public static final int layout_male=0x7f09002a;
        public static final int login=0x7f09001b;
        public static final int login_username_text=0x7f09001f;
        public static final int login_username_up=0x7f090011;
        public static final int male=0x7f09002c;
        public static final int message=0x7f09004d;
        public static final int modify=0x7f090035;
        public static final int modifyname=0x7f090052;
        public static final int modifypassword=0x7f09004f;
        public static final int modifysex=0x7f090051;
        public static final int new_password=0x7f090021;
        public static final int one_key_name=0x7f090049;
        public static final int one_key_password=0x7f09004b;
        public static final int one_key_register=0x7f09001c;
        public static final int password=0x7f090005;
        public static final int password_clear=0x7f090016;
        public static final int personality_register=0x7f09001d;
        public static final int phone=0x7f090036;
        public static final int phoneNumber=0x7f090009;
        public static final int phone_clear=0x7f090037;
        public static final int phone_find_verify_code=0x7f090038;
        public static final int phoneimage=0x7f09000a;
        public static final int phonenum=0x7f090025;
        public static final int playgame_now=0x7f09004c;
        public static final int readedtext=0x7f090042;
        public static final int register=0x7f090040;
        public static final int register_checkbox=0x7f090041;
        public static final int register_phone_clear=0x7f09003f;
        public static final int register_tab=0x7f090045;
        public static final int register_username_clear=0x7f090044;
        public static final int registerbyphone=0x7f090046;
        public static final int registerbyusername=0x7f090047;
        public static final int reset_register=0x7f090008;
        public static final int save=0x7f090031;
        public static final int sexual=0x7f090029;
        public static final int show_new_password=0x7f090022;
        public static final int show_password=0x7f090006;
        public static final int shutdown_button=0x7f090020;
        public static final int shutdown_dialog=0x7f090002;
        public static final int switchaccount=0x7f090053;
        public static final int tcy_customer_service=0x7f09003c;
        public static final int text=0x7f09003e;
        public static final int text_user=0x7f090032;
        public static final int user=0x7f090015;
        public static final int user_protocol=0x7f090043;
        public static final int username=0x7f090033;
        public static final int username_clear=0x7f090010;
        public static final int username_edit=0x7f09000e;
        public static final int usernametext=0x7f090034;
        public static final int usersex=0x7f09004e;
        public static final int vPager=0x7f090048;
        public static final int verifyCode=0x7f090026;
        public static final int verify_code=0x7f090018;
        public static final int verifycode=0x7f09000b;
        public static final int verifycode_layout=0x7f090017;
        public static final int website=0x7f090003;
    }
    public static final class layout {
        public static final int ct108_account_active=0x7f030000;
        public static final int ct108_findpassword_bycustomerservice=0x7f030001;
        public static final int ct108_findpassword_byhardinfo=0x7f030002;
        public static final int ct108_findpassword_byphone=0x7f030003;
        public static final int ct108_findpassword_inputusername=0x7f030004;
        public static final int ct108_login_alert_dialog=0x7f030005;
        public static final int ct108_login_username_adapter=0x7f030006;
        public static final int ct108_modify_password_by_password=0x7f030007;
        public static final int ct108_modify_password_by_phone=0x7f030008;
        public static final int ct108_modify_sex=0x7f030009;
        public static final int ct108_modify_username=0x7f03000a;
        public static final int ct108_modify_username_and_password=0x7f03000b;
        public static final int ct108_phone_bind=0x7f03000c;
        public static final int ct108_phone_binded=0x7f03000d;
        public static final int ct108_phone_unbind=0x7f03000e;
        public static final int ct108_progressbar=0x7f03000f;
        public static final int ct108_register_by_phone=0x7f030010;
        public static final int ct108_register_by_user=0x7f030011;
        public static final int ct108_register_frame=0x7f030012;
        public static final int ct108_register_onekey=0x7f030013;
        public static final int ct108_toast=0x7f030014;
        public static final int ct108_usercenter_frame=0x7f030015;
    }
    public static final class anim {
        public static final int in_leftright=0x7f040000;
        public static final int in_rightleft=0x7f040001;
        public static final int out_leftright=0x7f040002;
        public static final int out_rightleft=0x7f040003;
    }
}
