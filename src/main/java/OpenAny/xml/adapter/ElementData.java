/*
 * An editable element tree in which the object is itself the list of its child elements.
 * Attributes are kept in a separate list, and a parent field points to the containing element.
 * addElementData and addAttribute set that parent link and refuse items that already have one; the
 * remove methods clear it. Names are trimmed on the way in, and every name lookup trims the query
 * and compares ignoring case, returning or acting on the first match in list order. equals is
 * overridden to identity, so the inherited list removal used here matches only the exact instance.
 * toString renders the tree through XML2Data.outString.
 */
package OpenAny.xml.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 元素数据对象
 */
public final class ElementData extends ArrayList<ElementData>
        implements Serializable, Cloneable{

    private static final long serialVersionUID = 1L;

    /**
     * Always trimmed and non-blank once set by the constructor or setName.
     */
    private String name = null;

    /**
     * Attribute order is kept, and the add methods check that no two names are equal ignoring
     * case.
     */
    private ArrayList<AttributeData> attrList = new ArrayList<AttributeData>();

    /**
     * Set by the parent's addElementData and cleared by its remove methods; null for a root or a
     * detached node.
     */
    protected ElementData parent = null;

    /**
     * @throws IllegalDataException
     *             名称为 null、空串或只含空白
     */
    public ElementData(String pName) throws IllegalDataException {
        super();

        // The same three checks as AttributeData: null, "" and blank-only names are rejected, and
        // the stored name is trimmed.
        if (pName == null) {
            throw new IllegalDataException("ElementData's name is null!");
        }
        if (pName.equalsIgnoreCase("")) {
            throw new IllegalDataException("ElementData's name is \"\"!");
        }
        if (pName.trim().equalsIgnoreCase("")) {
            throw new IllegalDataException("ElementData's name is \"" + pName
                    + "\"!");
        }
        name = pName.trim();
    }

    /** 元素数据对象克隆方法 */
    public Object clone() {
    	// A deep copy: a new node with the same name, each child cloned recursively and each
    	// attribute cloned.
    	ElementData obj = new ElementData(this.name);
    	Object cloneObject;
    	
    	int i;
    	for (i = 0; i < this.size(); i++) {
    		cloneObject = this.get(i);
    		if (cloneObject instanceof ElementData) {
				// A cloned child has a null parent, so addElementData accepts it and links it to
				// the copy.
				obj.addElementData((ElementData) ((ElementData) cloneObject).clone());
			}
		}
    	for (i = 0; i < this.attrList.size(); i++) {
    		cloneObject = this.attrList.get(i);
    		if (cloneObject instanceof AttributeData) {
				obj.addAttribute((AttributeData) ((AttributeData) cloneObject).clone());
			}
		}
    	// The copy is a new root, detached from this node's parent.
    	obj.setParent(null);
    	return obj;
    }

    public String getName() {
        return this.name;
    }

    /**
     * @throws IllegalDataException
     *             名称为空串或只含空白
     */
    public void setName(String pName) throws IllegalDataException {
        // The name is trimmed before the checks, so a blank-only name becomes "" and is rejected
        // by the second check.
        String _name = pName.trim();
        if (_name == null) {
            throw new IllegalDataException("ElementData's name is null!");
        }
        if (_name.equalsIgnoreCase("")) {
            throw new IllegalDataException("ElementData's name is \"\"!");
        }
        name = _name;
    }

    /**
     * 添加一个属性对象
     */
    public void addAttribute(String pName, String pValue) {
        // The constructor checks and trims the name; addAttribute then rejects a duplicate name.
        AttributeData attrData = new AttributeData(pName, pValue);

        this.addAttribute(attrData);
    }

    /**
     * 添加一个属性对象
     * <p>
     * @param pName 被添加的属性名称
     * 
     * @param pValue 被添加的属性值
     * 
     * @param pBefore 寻找pBefore属性,将pAttributeData对象放在pBefore属性之前
     */
    public void addAttributeBefore(String pName, String pValue, String pBefore) {
        // The parent is set directly instead of through addAttribute, and the duplicate check runs
        // before the search.
        AttributeData attrData = new AttributeData(pName, pValue);
        attrData.setParent(this);
        checkAttributeName(attrData.getName());

        if (pBefore == null) {
            pBefore = "";
        }

        // If pBefore is null it becomes "", and the comparison below ignores case; for [a, b] with
        // pBefore "b", inserting at index 1 gives [a, new, b].
        pBefore = pBefore.trim();

        // Only the first match is used. When no attribute matches, nothing is inserted.
        for (int i = 0; i < attrList.size(); i++) {
            AttributeData tt = attrList.get(i);
            if (tt.getName().equalsIgnoreCase(pBefore)) {
                attrList.add(i, attrData);
                break;
            }
        }
    }

    /**
     * 添加一个属性对象
     * <p>
     * @param pName 被添加的属性名称
     * 
     * @param pValue 被添加的属性值
     * 
     * @param pAfter 寻找pAfter属性,将pAttributeData对象放在pAfter属性之后
     */
    public void addAttributeAfter(String pName, String pValue, String pAfter) {
        AttributeData attrData = new AttributeData(pName, pValue);
        attrData.setParent(this);
        checkAttributeName(attrData.getName());

        if (pAfter == null) {
            pAfter = "";
        }
        pAfter = pAfter.trim();

        for (int i = 0; i < attrList.size(); i++) {
            AttributeData tt = attrList.get(i);
            if (tt.getName().equalsIgnoreCase(pAfter)) {
                // Inserting at i + 1 puts the new attribute just after the match; [a, b] with
                // pAfter "a" gives [a, new, b]. When no attribute matches, nothing is inserted.
                attrList.add((i + 1), attrData);
                break;
            }
        }
    }

    /**
     * 添加一个属性对象
     */
    public void addAttribute(AttributeData pAttributeData) {
        // The duplicate check runs before the parent check, so an attribute that fails both
        // reports the repeated name.
        checkAttributeName(pAttributeData.getName());

        if (pAttributeData.getParent() != null) {
            throw new IllegalAddException("The AttributeData("
                    + pAttributeData.getName()
                    + ") already has an existing parent \""
                    + pAttributeData.getParent().getName() + "\"");
        }

        // The parent is set before the attribute is appended; it is what lets a second element
        // refuse this attribute.
        pAttributeData.setParent(this);
        attrList.add(pAttributeData);
    }

    /**
     * 检查属性名称
     */
    private void checkAttributeName(String pName) throws IllegalDataException {
        AttributeData temp;

        // Names are compared ignoring case, so adding "ID" to an element that has "id" throws.
        for (int i = 0; i < attrList.size(); i++) {
            temp = attrList.get(i);
            if (temp.getName().equalsIgnoreCase(pName)) {
                throw new IllegalDataException(
                        "ElementData has a repeated attribute(" + pName
                                + ")'s name! At ElementData(" + this.name + ").");
            }
        }
    }

    /**
     * 返回此元素的 List 类型属性列表, 若无返回空的List(size=0)
     * <p>
     * 不能调用此方法来修改List的状态
     */
    public List<AttributeData> getAttributes() {
        // Returns the internal list itself, not a copy.
        return this.attrList;
    }

    /**
     * 返回相应名称的属性
     * <p>
     * 若无此属性名称则返回 null
     */
    public AttributeData getAttribute(String pName) {

        // The query is trimmed and matched ignoring case; the first match in list order wins.
        String s = pName.trim();

        AttributeData temp;

        for (int i = 0; i < attrList.size(); i++) {
            temp = attrList.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 获取本元素的父节点
     */
    public ElementData getParent() {
        return parent;
    }

    /**
     * 设置本元素的父节点
     */
    protected void setParent(ElementData pParent) {
        parent = pParent;
    }

    /**
     * 返回表明的属性的值,若无该属性,返回null
     */
    public String getAttributeValue(String pName) {
        String s = pName.trim();

        AttributeData temp;

        for (int i = 0; i < attrList.size(); i++) {
            temp = attrList.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                return temp.getValue();
            }
        }
        return null;
    }

    /**
     * 设置属性的值,若无该属性,则抛NotFoundException异常
     */
    public void setAttributeValue(String pName, String pValue) {
        // The new value goes through AttributeData.setValue, so it is trimmed and null becomes "".
        String s = pName.trim();

        AttributeData temp;

        for (int i = 0; i < attrList.size(); i++) {
            temp = attrList.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                temp.setValue(pValue);
                return;
            }
        }
        // An attribute that is not there is not created; the call throws.
        throw new NotFoundException("AttributeData(" + s
                + ") is not found at ElementData(" + this.name + ")!");
    }

    /**
     * 将一个ElementData做为子结点加入到本结点
     * <p>
     * @throws IllegalAddException 非法加入子结点
     */
    public boolean addElementData(ElementData pElementData) {
        // The parent is checked first, so a node that already has a parent is refused with this
        // message even when it is this node.
        if (pElementData.getParent() != null) {
            throw new IllegalAddException("The ElementData("
                    + pElementData.getName()
                    + ") already has an existing parent \""
                    + pElementData.getParent().getName() + "\"");
        }

        // Stops a node from becoming its own child.
        if (this == pElementData) {
            throw new IllegalAddException(pElementData.getName() + " Can't Add Self!");
        }
        boolean result = super.add(pElementData);
        // The link is set after the append, and the add result from the list is returned.
        pElementData.setParent(this);
        return result;
    }

    /**
     * 获取第一个子节点
     * @param pName 名称(不区分大小写)
     */
    public ElementData getElementData(String pName) {
        String s = pName.trim();

        ElementData temp;

        // Returns the first child whose name matches ignoring case, or null.
        for (int i = 0; i < super.size(); i++) {
            temp = super.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 获取多个子节点
     * <p>
     * @param pName 名称(不区分大小写)
     */
    public List<ElementData> getElementDatas(String pName) {
        String s = pName.trim();
        // A new list is returned, empty when no child matches; changing it does not change the
        // children.
        List<ElementData> eList = new ArrayList<ElementData>();
        ElementData temp;

        for (int i = 0; i < super.size(); i++) {
            temp = super.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                eList.add(temp);
            }
        }
        return eList;
    }

    /**
     * 删除一个属性数据对象
     */
    public boolean removeAttribute(String pName) {
        String s = pName.trim();
        AttributeData temp;

        for (int i = 0; i < attrList.size(); i++) {
            temp = attrList.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                // Clearing the parent lets the removed attribute be added to another element.
                if (attrList.remove(temp)) {
                    temp.setParent(null);
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        throw new NotFoundException("AttributeData(" + s
                + ") is not found at ElementData(" + this.name + ")!");
    }

    /**
     * 删除一个子元素数据对象离开自己
     */
    public boolean removeElementData(String pName) {
        String s = pName.trim();
        ElementData temp;

        for (int i = 0; i < super.size(); i++) {
            temp = super.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                // Only the first matching child is removed. Because equals is identity,
                // remove(Object) takes out exactly this instance and not an earlier node.
                if (super.remove(temp)) {
                    temp.setParent(null);
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        throw new NotFoundException("Child ElementData(" + s
                + ") is not found at ElementData(" + this.name + ")!");
    }

    /**
     * 删除一个子元素对象离开自己
     */
    public boolean removeElementData(ElementData pElementData) {
        ElementData temp;

        for (int i = 0; i < super.size(); i++) {
            temp = super.get(i);
            // Identity comparison, so only the exact instance passed in is found.
            if (temp.equals(pElementData)) {
                if (super.remove(temp)) {
                    pElementData.setParent(null);
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        throw new NotFoundException("Child ElementData("
                + pElementData.name + ") is not found at ElementData("
                + this.name + ")!");
    }

    /**
     * 删除所有子元素
     */
    public boolean removeElementDatas() {
        ElementData temp;

        // Going from the last index down means each removal shifts only elements that were already
        // visited.
        for (int i = (super.size() - 1); i > -1; i--) {
            temp = super.get(i);

            if (super.remove(temp)) {
                temp.setParent(null);
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除指定名称的子结点
     * <p>
     * @param pName 相应名称
     * @return 是否成功
     * @throws NotFoundException 子元素名称未找到
     */
    public boolean removeElementDatas(String pName) {
        String s = pName.trim();
        ElementData temp;
        int result_num = 0;

        // Goes backwards for the same reason; children [x, y, X] with "x" remove index 2 and then
        // index 0.
        for (int i = (super.size() - 1); i > -1; i--) {
            temp = super.get(i);
            if (temp.getName().equalsIgnoreCase(s)) {
                if (super.remove(temp)) {
                    temp.setParent(null);
                    result_num++;
                }
                else {
                    return false;
                }
            }
        }
        // Having no match is an error here, not a false result.
        if (result_num == 0) {
            throw new NotFoundException("Child ElementData(" + s
                    + ") is not found at ElementData(" + this.name + ")!");
        }
        else {
            return true;
        }
    }

    /**
     * 判断两个结点是否同一个结点(不考虑其子树)
     */
    public boolean equals(Object o) {
        // Identity only: two nodes with the same name, attributes and children are still
        // different, which the list's remove, indexOf and contains calls depend on.
        if (this == o) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 获得子元素列表
     * @return List类型,超类是AbstractCollection
     */
    public List<ElementData> getElementDatas() {
        // The node is its own child list, so changes made through the returned list change the
        // tree directly.
        return this;
    }
    
    /**
     * 生成打印字符串
     */
    public String toString() {
    	// Starts with a two-space indent, so the root line itself is indented.
    	return XML2Data.outString(this, "  ");
    }
}
