package com.example.picencrypt;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {}
    }

    public static final class drawable {
        public static int crop_rotate_119243 = 2130968576;
        public static int ic_launcher_background = 2130968583;
        public static int import_download_icon_176152 = 2130968584;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131296257;
        public static int block_algorithm = 2131296258;
        public static int clear_btn = 2131296266;
        public static int decrypt_btn = 2131296270;
        public static int decryption_completed = 2131296271;
        public static int encrypt_btn = 2131296276;
        public static int encryption_completed = 2131296277;
        public static int failed_save_image_toast = 2131296279;
        public static int file_not_found = 2131296280;
        public static int image_loading_completed = 2131296281;
        public static int invalid_picencrypt_key_toast = 2131296284;
        public static int invalid_tomato_key_toast = 2131296285;
        public static int key_text_field_label = 2131296286;
        public static int per_pixel_algorithm = 2131296291;
        public static int pic_encrypt_row_and_column_pixel = 2131296292;
        public static int pic_encrypt_row_pixel = 2131296293;
        public static int reset_btn = 2131296296;
        public static int rotate180_btn = 2131296297;
        public static int row_pixel_algorithm = 2131296298;
        public static int save_btn = 2131296299;
        public static int select_algorithm = 2131296300;
        public static int select_image_btn = 2131296301;
        public static int start_decryption = 2131296303;
        public static int start_encryption = 2131296304;
        public static int start_loading_images = 2131296305;
        public static int start_saving = 2131296306;
        public static int succeeded_save_image_toast = 2131296308;
        public static int tomato_algorithm = 2131296312;

        private string() {}
    }

    public static final class style {
        public static int Theme_PicEncrypt = 2131361800;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;

        private xml() {}
    }
}
