/*
 * Empty Serializable base class with no fields or methods of its own.
 */
package company.szkj.smartbusiness.entity;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
