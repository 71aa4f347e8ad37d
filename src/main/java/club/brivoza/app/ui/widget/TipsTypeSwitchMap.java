/*
 * Lookup tables from MyCardTitleLayout.TipsType ordinals to branch numbers, one that includes
 * LOCATION and one without it. Ordinals not listed stay 0 because Java zero-fills new int arrays,
 * and LOCATION is one of them in the second table. For example, AVATAR_CERT maps to 2 in the first
 * table and to 1 in the second.
 */
package club.brivoza.app.ui.widget;

/**
 * {@link MyCardTitleLayout.TipsType} 的分支序号映射表
 */
public final class TipsTypeSwitchMap {
        public static final int[] TIPS_TYPE_INDEX = new int[MyCardTitleLayout.TipsType.values().length];
        public static final int[] TIPS_TYPE_INDEX_WITHOUT_LOCATION;

        static {
                TIPS_TYPE_INDEX[MyCardTitleLayout.TipsType.LOCATION.ordinal()] = 1;
                TIPS_TYPE_INDEX[MyCardTitleLayout.TipsType.AVATAR_CERT.ordinal()] = 2;
                TIPS_TYPE_INDEX[MyCardTitleLayout.TipsType.PROFILE.ordinal()] = 3;
                TIPS_TYPE_INDEX[MyCardTitleLayout.TipsType.REAL_CERT.ordinal()] = 4;
                TIPS_TYPE_INDEX[MyCardTitleLayout.TipsType.UPLOAD_PHOTO.ordinal()] = 5;
                TIPS_TYPE_INDEX_WITHOUT_LOCATION = new int[MyCardTitleLayout.TipsType.values().length];
                TIPS_TYPE_INDEX_WITHOUT_LOCATION[MyCardTitleLayout.TipsType.AVATAR_CERT.ordinal()] = 1;
                TIPS_TYPE_INDEX_WITHOUT_LOCATION[MyCardTitleLayout.TipsType.PROFILE.ordinal()] = 2;
                TIPS_TYPE_INDEX_WITHOUT_LOCATION[MyCardTitleLayout.TipsType.REAL_CERT.ordinal()] = 3;
                TIPS_TYPE_INDEX_WITHOUT_LOCATION[MyCardTitleLayout.TipsType.UPLOAD_PHOTO.ordinal()] = 4;
        }
}
