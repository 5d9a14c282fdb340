package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;

/**
 * Note of the digital currency page and whether its parts show (1 shows).
 */
public class BrideRaEncyNoteEntity implements Serializable {
    public int applyLinkIsShow;
    public String noteContent;
    public int noteContentIsShow;
}
