package com.mivivan.smartbuild.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


/**
 * A material resource of a plan item, parsed with Gson from a material "object". The quantity is
 * kept as a String, as WorkStep keeps its quantities.
 */
public class Material {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("quantity")
    private String quantity;
    @Expose
    @SerializedName("uom_name")
    private String uom;
    private String self;

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUom() {
        return uom;
    }

    public void setSelf(String self) {
        this.self = self;
    }
}
