/*
 * Abstract base for user models, adding an account string, a user type and a validity period to
 * the result holder.
 */
package app.user.model;

import app.menu.model.ResultHolder;
import app.model.BaseModel.UserType;

public abstract class BaseUser extends ResultHolder {
    protected String account;
    protected UserType userType;
    protected String validityPeriod;

    public UserType getUserType() {
        return userType;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
