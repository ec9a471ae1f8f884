/*
 * Holds a union's identifier, taken from a string or from an enum constant's name, together with
 * the JSON config it inherits from JsonConfig.
 */
package com.quavitra.ads.models;

public class Union extends JsonConfig {
    public String unionId;

    public Union(UnionID id) {
        this.unionId = id.name();
    }

    public Union(String unionId) {
        this.unionId = unionId;
    }

    public String getID() {
        return unionId;
    }

    @Override
    public String toString() {
        return "Union-" + unionId;
    }
}
