package com.lorriren.xaid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.lorriren.xaid.common.widget.wheelview.WheelView;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.DateTimeWheelDialog;
import com.lorriren.xaid.password.XaidGridPasswordView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pay.popup.BankListPopup;

@RunWith(RobolectricTestRunner.class)
public class WidgetPickersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void wheelSettlesOnAnItemAfterAFling() throws Exception {
        WheelView wheel = new WheelView(activity);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add("item" + i);
        }
        wheel.setItems(items, 2);
        final int[] selected = {-1};
        final String[] selectedItem = {null};
        wheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                selected[0] = index;
                selectedItem[0] = item;
            }
        });
        // finger moving up fast: later items come to the centre
        wheel.fling(-1500F);
        for (int i = 0; i < 300 && selected[0] < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("no item selected after the fling", selected[0] > 2);
        float rows = wheel.totalScrollY / wheel.itemHeight;
        assertEquals("wheel stopped between two rows", Math.round(rows), rows, 0.05);
        assertEquals(2 + Math.round(rows), selected[0]);
        assertEquals(items.get(selected[0]), selectedItem[0]);
        assertEquals(selectedItem[0], wheel.getSelectedItem());
    }

    @Test
    public void dateDialogReturnsThePickedDate() {
        final Date[] picked = {null};
        DateTimeWheelDialog.DateSelectListener listener = new DateTimeWheelDialog.DateSelectListener() {
            @Override
            public boolean onDateSelected(View v, Date date) {
                picked[0] = date;
                return false;
            }
        };
        DateTimeWheelDialog dialog = new DateTimeWheelDialog(activity);
        dialog.show();
        dialog.setMode(2);
        dialog.setPositiveButton("确定", listener);
        dialog.setDateRange(date(2000, 1, 1), date(2030, 12, 31), true);
        dialog.setSelectedDate(date(2021, 5, 17));
        // the user drags the month wheel two rows down the list
        dialog.monthWheel.totalScrollY += (int) Math.ceil(2 * dialog.monthWheel.itemHeight);
        dialog.positiveView.performClick();
        assertEquals(date(2021, 7, 17), picked[0]);
        assertFalse(dialog.isShowing());

        // year-month mode gives the first of the month; a date past the range is held at its end
        DateTimeWheelDialog monthDialog = new DateTimeWheelDialog(activity);
        monthDialog.show();
        monthDialog.setMode(1);
        monthDialog.setPositiveButton("确定", listener);
        monthDialog.setDateRange(date(2021, 1, 1), date(2055, 12, 31), true);
        monthDialog.setSelectedDate(date(2060, 3, 9));
        monthDialog.positiveView.performClick();
        assertEquals(date(2055, 12, 1), picked[0]);
    }

    @Test
    public void sixDigitsCompleteThePasswordGrid() {
        XaidGridPasswordView grid = new XaidGridPasswordView(activity);
        final List<String> completed = new ArrayList<>();
        final List<String> changed = new ArrayList<>();
        grid.setOnPasswordChangedListener(new XaidGridPasswordView.PasswordChangedListener() {
            @Override
            public void onInputChanged(String psw) {
                changed.add(psw);
            }

            @Override
            public void onInputComplete(String psw) {
                completed.add(psw);
            }
        });
        for (char c : "1234567".toCharArray()) {
            grid.inputView.append(String.valueOf(c));
        }
        assertEquals(Arrays.asList("123456"), completed);
        assertEquals("123456", grid.getPassWord());
        assertEquals("12345", changed.get(4));
        assertEquals("6", grid.cells[5].getText().toString());
        grid.clearPassword();
        assertEquals("", grid.getPassWord());
        assertEquals("", grid.cells[0].getText().toString());
    }

    @Test
    public void bottomPopupReturnsTheChosenCard() {
        List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cards = new ArrayList<>();
        for (String tail : new String[]{"1111", "2222"}) {
            BrideRaPayDeskCardListEntity.PayDeskCardInfo card = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
            card.setIsEwallet("2");
            card.setCardType("1");
            card.setBankName("测试银行");
            card.setBankCardTail(tail);
            card.setBankIcon("");
            cards.add(card);
        }
        BrideRaPayInfoEntity payInfo = new BrideRaPayInfoEntity();
        payInfo.setMerId("M1");
        final BankListPopup popup = new BankListPopup(activity, cards, new ArrayList<BrideRaPayDeskCardListEntity.PayDeskCardInfo>(),
                0, true, true, true, payInfo);
        final int[] chosen = {-1, 0};
        popup.setOnClickListener(new BankListPopup.Listener() {
            @Override
            public void onCardSelected(View v, int position) {
                chosen[0] = position;
            }

            @Override
            public void onBankCardClick() {
            }

            @Override
            public void close() {
                chosen[1]++;
            }
        });
        // as the pay desk does: the lists are handed over again right before showing
        popup.updateData(cards, new ArrayList<BrideRaPayDeskCardListEntity.PayDeskCardInfo>(), 0, true, true, true, payInfo);
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        // merId only: the add-bank-card row stays visible
        assertEquals(View.VISIBLE, popup.bankCardLayout.getVisibility());
        RecyclerView.Adapter adapter = popup.selectableList.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(popup.selectableList, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        assertEquals(1, chosen[0]);

        // the back key closes the popup and tells the listener, like the close button
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();
        // on a device the popup's window dismisses it from dispatchKeyEvent; Robolectric renames
        // framework methods, so a view of the same method name stands in for that window here
        View window = new View(activity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                popup.dismiss();
                return true;
            }
        };
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        assertEquals(1, chosen[1]);
    }

    private static Date date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }
}
