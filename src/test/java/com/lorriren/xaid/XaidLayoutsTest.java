package com.lorriren.xaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every screen, fragment, list item and dialog layout of the identity SDK inflates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XaidLayoutsTest {

    private static boolean isScreenLayout(String name) {
        return name.matches("xaid_(activity|fragment|item|card|quick_card)_.*")
                || name.equals("xaid_popup_menu_layout")
                || name.equals("xaid_popwindow_oldman_item_type_layout")
                || name.equals("xaid_dialog_license_login");
    }

    @Test
    public void everyScreenLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            if (!isScreenLayout(f.getName())) continue;
            count++;
            try {
                inflater.inflate(f.getInt(null), new FrameLayout(inflater.getContext()), false);
            } catch (RuntimeException e) {
                failed.add(f.getName() + ": " + e.getCause());
            }
        }
        assertEquals(74, count);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /** The code tells an unfilled field by the hint text the layout starts it with. */
    @Test
    public void unfilledFieldsStartWithTheHintTheCodeComparesTo() {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        View address = inflater.inflate(R.layout.xaid_activity_oldman_lost_add_address, null);
        assertEquals("省、市、区", text(address, R.id.xaid_oldman_address_area_tv));
        View contact = inflater.inflate(R.layout.xaid_activity_oldman_lost_emergency_contact, null);
        assertEquals("选择与本人关系", text(contact, R.id.xaid_oldman_emergency_contact_relationship));
        assertEquals("省、市、区", text(contact, R.id.xaid_oldman_emergency_contact_area));
        View info = inflater.inflate(R.layout.xaid_activity_oldman_lost_basic_info, null);
        assertEquals("上传身份证照片后自动识别", text(info, R.id.xaid_oldman_basic_info_residence));
        View receive = inflater.inflate(R.layout.xaid_activity_digital_identity_receive, null);
        assertTrue(text(receive, R.id.tv_receive_tip_msg).length() >= 15);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
