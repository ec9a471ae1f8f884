package model;

/**
 * One almanac row: its name and its text.
 */
public class LunarEntry {
    public String name;
    public String text;

    public LunarEntry(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
