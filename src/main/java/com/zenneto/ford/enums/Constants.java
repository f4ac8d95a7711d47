/*
 * Keeps the app's shared strings as static fields in nested groups. The groups hold display texts
 * and a call number, font asset file names that FontTypefaceChanger.OverrideFonts receives, cache
 * folder paths, and type strings. CategoryPageFragment compares a page's "Type" value with the
 * Page group. No field is final, so any code can reassign a value for the whole process.
 */
package com.zenneto.ford.enums;

public class Constants {

    public static class Strings {
        public static String AppName = "Ford Türkiye";
        public static String AppUID = "YOUR_APP_UID";
        public static String CallConfirmText = "Çağrı Merkezi Aranacak";
        public static String CallNumber = "5550123";
    }

    /**
     * Plain file names with the .ttf extension and no folder part, passed to
     * FontTypefaceChanger.OverrideFonts as they stand.
     */
    public static class FontFaces {
        public static String Regular = "FordAntenna-Regular.ttf";
        public static String RegularItalic = "FordAntenna-RegularItalic.ttf";
        public static String Thin = "FordAntenna-Thin.ttf";
        public static String Light = "FordAntenna-Light.ttf";
        public static String LightItalic = "FordAntenna-LightItalic.ttf";
        public static String ExtraLight = "FordAntenna-ExtraLight.ttf";
        public static String ExtraLightItalic = "FordAntenna-ExtraLightItalic.ttf";
        public static String SemiBold = "FordAntenna-Semibold.ttf";
        public static String Bold = "FordAntenna-Bold.ttf";
        public static String SemiBoldItalic = "FordAntenna-SemiboldItalic.ttf";
    }

    /**
     * Each path begins with '/', and the last three sit inside the folder named by CachePath.
     */
    public static class FilePaths {
        public static String CachePath = "/Android/data/com.zenneto.ford/cache";
        public static String DownloadPath = "/Android/data/com.zenneto.ford/cache/Download_v2";
        public static String ContentPath = "/Android/data/com.zenneto.ford/cache/Content_v2";
        public static String CarsPath = "/Android/data/com.zenneto.ford/cache/Cars_v2";
    }

    public static class ServiceTypes {

        /**
         * Type strings for kinds of detail content; every value in this group differs from the
         * others.
         */
        public static class Detail {
            public static String Main = "MAIN_DETAIL";
            public static String View360 = "VIEW_360";
            public static String Colors = "COLOR_PALETTE";
            public static String MultimediaPhoto = "MULTIMEDIA_PHOTO";
            public static String MultimediaOfflinePhoto = "MULTIMEDIA_PHOTO_OFFLINE";
            public static String MultimediaVideo = "MULTIMEDIA_VIDEO";
            public static String MultimediaOfflineVideo = "MULTIMEDIA_VIDEO_OFFLINE";
            public static String MultimediaPhotoColors = "MULTIMEDIA_PHOTO_COLOR_PALETTE";
            public static String MultimediaHolder = "MULTIMEDIA_HOLDER";
            public static String Text = "TEXT";
            public static String PDF = "PDF";
            public static String WebCode = "WEB_HTML_CODE";
            public static String WebURL = "WEB_URL";
            public static String CustomDetailTable = "CUSTOM_DETAIL_TABLE";
        }

        /**
         * Only Category, SubCategory and Detail lead anywhere when CategoryPageFragment handles a
         * click; any other value does nothing.
         */
        public static class Page {
            public static String Category = "CATEGORY";
            public static String SubCategory = "SUB_CATEGORY";
            /**
             * Holds the same string as Category, so a page with this type takes the Category
             * branch in CategoryPageFragment.
             */
            public static String List = "CATEGORY";
            public static String Detail = "DETAIL";
            public static String CustomerForm = "CUSTOMER_FORM";
            public static String MenuFragment = "MENU_FRAGMENT";
        }

    }

    public static class Dialogs {

    }
}
