/*
 * One node of the catalog tree, linked down through children and up through parentid. parentid is
 * an id string, not an object reference, so both links must be kept in step when a tree is built
 * or changed.
 */
package kd.ai.ids.core.entity.model;

import java.util.List;

/**
 * 模型目录树节点：业务云 / 应用 / 实体三层，实体节点带 entity
 */
public class EntityCatalog {
    private String id;
    /**
     * Parent's id as text; a node whose parent is never set keeps null.
     */
    private String parentid;
    private String key;
    private String text;
    /**
     * Nullable; a node that carries no Entity leaves it null.
     */
    private Entity entity;
    /**
     * Null until set, and a leaf may have either null or an empty list, so readers need to handle
     * both.
     */
    private List<EntityCatalog> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public List<EntityCatalog> getChildren() {
        return children;
    }

    public void setChildren(List<EntityCatalog> children) {
        this.children = children;
    }
}
