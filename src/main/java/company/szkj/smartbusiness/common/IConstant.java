package company.szkj.smartbusiness.common;

/**
 * 公共常量接口
 */
public interface IConstant {
}
