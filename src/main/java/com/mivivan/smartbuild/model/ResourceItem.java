/*
 * Describes one resource record, with type ids, classification, quantity, unit of measure and
 * creator stamps, that Gson fills from JSON keys such as resourcetype_uid and uom_name. It
 * supports two independent copy paths. Java serialization covers every non-static field and is
 * pinned by serialVersionUID. Parcelable uses writeToParcel and the protected Parcel constructor
 * to move exactly 15 fields in one shared order, and CREATOR lets the platform call that
 * constructor. toString exposes baseClassificationId, so that id is what appears wherever the item
 * is turned into text.
 */
package com.mivivan.smartbuild.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceItem implements Serializable, Parcelable {

    /**
     * Fixed so that recompiling does not change the serialized identity. Adding a field stays
     * readable from older streams, where the new field comes back null, but retyping a field can
     * make them fail.
     */
    private static final long serialVersionUID = 1087027888630521639L;

    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("resourcetype_uid")
    @Expose
    private String resourcetypeUid;
    @SerializedName("base_classification_id")
    @Expose
    private String baseClassificationId;
    /**
     * Integer rather than int, so a missing quantity reads as null. A fractional or out-of-range
     * number in the JSON makes Gson's parse fail instead of being truncated.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("created_by_role")
    @Expose
    private String createdByRole;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("uom_name")
    @Expose
    private String uomName;
    @SerializedName("uom_uid")
    @Expose
    private String uomUid;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("classification")
    @Expose
    private String classification;
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    @SerializedName("self")
    @Expose
    private String self;
    @SerializedName("resource_classification")
    @Expose
    private String resourceClassification;

    @SerializedName("resourcetype_code")
    @Expose
    private String resourceTypeCode;

    /**
     * @return The uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid The uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return The resourcetypeUid
     */
    public String getResourcetypeUid() {
        return resourcetypeUid;
    }

    /**
     * @param resourcetypeUid The resourcetype_uid
     */
    public void setResourcetypeUid(String resourcetypeUid) {
        this.resourcetypeUid = resourcetypeUid;
    }

    /**
     * @return The baseClassificationId
     */
    public String getBaseClassificationId() {
        return baseClassificationId;
    }

    /**
     * @param baseClassificationId The base_classification_id
     */
    public void setBaseClassificationId(String baseClassificationId) {
        this.baseClassificationId = baseClassificationId;
    }

    /**
     * @return The quantity
     */
    public Integer getQuantity() {
        return quantity;
    }

    /**
     * @param quantity The quantity
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * @return The createdByRole
     */
    public String getCreatedByRole() {
        return createdByRole;
    }

    /**
     * @param createdByRole The created_by_role
     */
    public void setCreatedByRole(String createdByRole) {
        this.createdByRole = createdByRole;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The uomName
     */
    public String getUomName() {
        return uomName;
    }

    /**
     * @param uomName The uom_name
     */
    public void setUomName(String uomName) {
        this.uomName = uomName;
    }

    /**
     * @return The uomUid
     */
    public String getUomUid() {
        return uomUid;
    }

    /**
     * @param uomUid The uom_uid
     */
    public void setUomUid(String uomUid) {
        this.uomUid = uomUid;
    }

    /**
     * @return The createdDate
     */
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate The created_date
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @return The classification
     */
    public String getClassification() {
        return classification;
    }

    /**
     * @param classification The classification
     */
    public void setClassification(String classification) {
        this.classification = classification;
    }

    /**
     * @return The createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy The created_by
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return The self
     */
    public String getSelf() {
        return self;
    }

    /**
     * @param self The self
     */
    public void setSelf(String self) {
        this.self = self;
    }

    /**
     * @return The resourceTypeCode
     */
    public String getResourceTypeCode() {
        return resourceTypeCode;
    }

    public void setResourceTypeCode(String resourceTypeCode) {
        this.resourceTypeCode = resourceTypeCode;
    }

    public String getResourceClassification() {
        return resourceClassification;
    }

    public void setResourceClassification(String resourceClassification) {
        this.resourceClassification = resourceClassification;
    }

    /**
     * Reads the 15 fields in declaration order, matching writeToParcel line for line. quantity is
     * the only non-String entry, so a shift near it throws ClassCastException, while a shift among
     * the Strings silently puts values into the wrong fields.
     */
    protected ResourceItem(Parcel in) {
        uid = (String) in.readValue(String.class.getClassLoader());
        resourcetypeUid = (String) in.readValue(String.class.getClassLoader());
        baseClassificationId = (String) in.readValue(String.class.getClassLoader());
        // The Integer is read back through its type tag, so a null quantity stays null.
        quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        createdByRole = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        description = (String) in.readValue(String.class.getClassLoader());
        uomName = (String) in.readValue(String.class.getClassLoader());
        uomUid = (String) in.readValue(String.class.getClassLoader());
        createdDate = (String) in.readValue(String.class.getClassLoader());
        classification = (String) in.readValue(String.class.getClassLoader());
        createdBy = (String) in.readValue(String.class.getClassLoader());
        self = (String) in.readValue(String.class.getClassLoader());
        resourceClassification = (String) in.readValue(String.class.getClassLoader());
        resourceTypeCode = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Leaves every field null; Gson and callers that fill items through the setters start from
     * here.
     */
    public ResourceItem() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads. Java serialization picks up a
        // field added to the class automatically, but that field must also be added here and in
        // that constructor, at matching positions, to survive parcelling.
        dest.writeValue(uid);
        dest.writeValue(resourcetypeUid);
        dest.writeValue(baseClassificationId);
        dest.writeValue(quantity);
        dest.writeValue(createdByRole);
        dest.writeValue(name);
        dest.writeValue(description);
        dest.writeValue(uomName);
        dest.writeValue(uomUid);
        dest.writeValue(createdDate);
        dest.writeValue(classification);
        dest.writeValue(createdBy);
        dest.writeValue(self);
        dest.writeValue(resourceClassification);
        dest.writeValue(resourceTypeCode);
    }

    /**
     * The platform resolves this CREATOR by name when unparcelling. createFromParcel calls the
     * Parcel constructor, and newArray returns a null-filled array of the given size.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ResourceItem> CREATOR = new Parcelable.Creator<ResourceItem>() {
        @Override
        public ResourceItem createFromParcel(Parcel in) {
            return new ResourceItem(in);
        }

        @Override
        public ResourceItem[] newArray(int size) {
            return new ResourceItem[size];
        }
    };

    /**
     * Returns baseClassificationId alone, so two items with the same id print alike, and an item
     * without one returns null. Anything that shows the item through toString, such as a string
     * conversion or an adapter, displays that id.
     */
    @Override
    public String toString() {
        return this.getBaseClassificationId();
    }
}
