/*
 * Holds one scene's authorisation state; isAuth is an int and reads 0 until set, while status and
 * scene are strings that read null.
 */
package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * Authorisation state of one scene.
 */
public class BrideRaAuthStatusEntity implements Serializable {
    public int isAuth;
    public String status;
    public String scene;

    public int getIsAuth() {
        return isAuth;
    }

    public String getStatus() {
        return status;
    }

    public String getScene() {
        return scene;
    }

    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
