/*
 * Plain mutable holder of a quest id and four text fields, with no behavior.
 */
package com.b.a.quest.protocol;

public final class QuestDetail {
    public int id;
    public String name;
    public String title;
    public String description;
    public String note;
}
