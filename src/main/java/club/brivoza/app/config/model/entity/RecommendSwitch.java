/*
 * String constants naming the values that SConfigVO.recommendSwitch may carry.
 */
package club.brivoza.app.config.model.entity;

public class RecommendSwitch {

    public static final String RECOMMEND = "recommend";
    public static final String ARRANGE = "arrange";

}
