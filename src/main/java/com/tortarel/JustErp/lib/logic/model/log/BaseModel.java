/*
 * Parent of CrashModel, StartModel, TrackingModel and ApiRequestModel, holding the device,
 * company, user, version and OS fields they share. Everything else is a plain getter/setter pair,
 * but equals and hashCode rest only on the runtime class and id. A model's identity therefore
 * follows the stored row it came from, not its content.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * Device and user fields shared by every uploaded log row. id is the AppLog row id, so two models
 * with the same class and id are equal.
 */
public class BaseModel {
    /**
     * Stays 0 until set, so all unsaved models of one class compare equal to each other.
     */
    private int id;
    private String device_id;
    private String co_name;
    private String co_id;
    private String u_id;
    private String u_name;
    private String version_code;
    private String version_name;
    /**
     * "0" 为 Android
     */
    private String os_type;
    private String os_version;
    private String device_name;
    /**
     * Boxed and starts false; after setPda(null), isPda returns null, and unboxing that result
     * throws NullPointerException.
     */
    private Boolean pda = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getCo_name() {
        return co_name;
    }

    public void setCo_name(String co_name) {
        this.co_name = co_name;
    }

    public String getCo_id() {
        return co_id;
    }

    public void setCo_id(String co_id) {
        this.co_id = co_id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    /**
     * Returns a Boolean, so using it directly in a condition unboxes it.
     */
    public Boolean isPda() {
        return pda;
    }

    public void setPda(Boolean pda) {
        this.pda = pda;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a CrashModel and a StartModel
        // that share an id are not equal.
        if (o == null || getClass() != o.getClass()) return false;
        // Only id is compared; for example, two CrashModels with id 5 but different messages are
        // equal.
        return id == ((BaseModel) o).id;
    }

    @Override
    public int hashCode() {
        // Returns id itself, in step with equals: models that are equal share an id and therefore
        // a hash.
        return id;
    }
}
