/*
 * Holds one attribute: a name that is trimmed and must not be blank, a trimmed value where null is
 * stored as "", and a link to the ElementData that owns it. The constructor and setName apply the
 * same name checks. The link is set only by the owning element, through the protected setParent,
 * when the attribute is added and cleared when it is removed; the owner's addAttribute refuses an
 * attribute whose link is already set.
 */
package OpenAny.xml.adapter;

import java.io.Serializable;

/**
 * 属性数据对象
 */
public final class AttributeData implements Serializable, Cloneable{

    private static final long serialVersionUID = 1L;

    private String name = null;

    private String value = null;

    protected ElementData parent = null;


    /**
     * @throws IllegalDataException
     *             名称为 null、空串或只含空白
     */
    public AttributeData(String pName, String pValue) {
        // The three checks reject null, "" and blank-only names, in that order; for example "   "
        // passes the first two and fails the third. A name of " id " is stored as "id".
        if (pName == null) {
            throw new IllegalDataException("AttributeData's name is null!");
        }
        if (pName.equalsIgnoreCase("")) {
            throw new IllegalDataException("AttributeData's name is \"\"!");
        }
        if (pName.trim().equalsIgnoreCase("")) {
            throw new IllegalDataException("AttributeData's name is \"" + pName
                    + "\"!");
        }
        name = pName.trim();

        // A null value becomes "", so getValue never returns null.
        if (pValue == null) {
            value = "";
        }
        else {
            value = pValue.trim();
        }
    }

    public String getName() {
        return name;
    }

    /**
     * 属性数据对象克隆方法
     */
    public Object clone() {
    	// Only the name and value are copied, so the copy starts with a null parent and can be
    	// passed to another element's addAttribute. The stored name and value are already trimmed,
    	// so copying them through the constructor leaves them unchanged.
    	AttributeData obj = null;
    	try {
    		obj = new AttributeData(this.name, this.value);
    	}
    	catch (IllegalDataException err) {}
    	return obj;
    }

    public String getValue() {
        return value;
    }

    /**
     * 获取本属性的父节点
     */
    public ElementData getParent() {
        return parent;
    }

    /**
     * @throws IllegalDataException
     *             名称为 null、空串或只含空白
     */
    public void setName(String pName) throws IllegalDataException {
        if (pName == null) {
            throw new IllegalDataException("AttributeData's name is null!");
        }
        if (pName.equalsIgnoreCase("")) {
            throw new IllegalDataException("AttributeData's name is \"\"!");
        }
        if (pName.trim().equalsIgnoreCase("")) {
            throw new IllegalDataException("AttributeData's name is \"" + pName
                    + "\"!");
        }
        name = pName.trim();
    }

    /**
     * 设置本属性的值
     */
    public void setValue(String pValue) {
        if (pValue == null) {
            value = "";
        }
        else {
            value = pValue.trim();
        }
    }

    /**
     * 设置本属性的父节点
     */
    protected void setParent(ElementData pParent) {
        // Protected so that ElementData, in the same package, controls the back-link when it adds
        // or removes the attribute.
        parent = pParent;
    }
    
    /**
     * 生成打印字符串
     */
    public String toString() {
    	return "AttributeData's Name:"+ this.name 
    	                + "  Value:"+ this.value;
    }
}
