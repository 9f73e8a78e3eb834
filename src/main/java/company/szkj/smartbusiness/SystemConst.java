package company.szkj.smartbusiness;

/**
 * 全局开关，服务器配置（ConfigInfo）加载后由 UserSystemUtils 改写
 */
public class SystemConst {
    /**
     * 需要会员才能使用（收费模式）。没有配置行或查询失败时保持 true
     */
    public static boolean IS_PINGJIA_THIS = true;
    /**
     * 广告、积分、会员入口是否打开，由配置行的 adIsOpen 决定
     */
    public static boolean adIsOpen = false;
    /**
     * 是否被禁止使用
     */
    public static boolean isForBidUse = false;
}
