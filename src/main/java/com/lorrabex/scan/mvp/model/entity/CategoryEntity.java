/*
 * Read-only tag category with an int id and a name; with no setters or constructor, the shown code
 * never assigns them.
 */
package com.lorrabex.scan.mvp.model.entity;

/**
 * 标签分类，id 见 {@link AlpcerCategories}
 */
public class CategoryEntity {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
