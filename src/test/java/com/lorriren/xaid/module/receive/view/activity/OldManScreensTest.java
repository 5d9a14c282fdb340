/*
 * Exercises the personal-data screens for the user and for another person: finding a lost person's
 * contact through a face photo taken from the services grid, another person's data menu, the
 * emergency contact form, basic info with ID-card photos read by OCR, the address list and form,
 * and the claim-result page. Each test seeds the backend with call(path, json), giving the API
 * path and JSON the app itself sends. It then builds the screen with Robolectric, drives it with
 * tap and waits with idleUntil. Finally it reads the outcome back through call or from the
 * screen's fields. tearDown also clears the static AppConfig2.verifyEnabled, which one test sets
 * to true.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static com.lorriren.xaid.module.receive.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import stubs.backend.BackendStandIn;

/** The personal data of an elderly person (or the user): menu, basic info, emergency contact, addresses, claim result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldManScreensTest {

    @Before
    public void user() throws Exception {
        signedIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void noCrashHandler() {
        tearDown();
        // verifyEnabled is static, so a true set in one test would otherwise carry into the next.
        AppConfig2.verifyEnabled = false;
    }

    /**
     * Reads a view's text by id. It throws ClassCastException if the view is not a TextView and
     * NullPointerException if the id is absent from the screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aListedUserFindsALostPersonsContactFromTheServicesEntry() throws Exception {
        // A second identity under a fresh phone number plays the lost person; the call returns its
        // openId.
        String lost = identity(RuntimeEnvironment.getApplication(), newPhone(), "王五");
        call("api/basic/person/linkmsg/save", new JSONObject().put("openId", lost).put("urgentName", "赵六").put("urgentPhone", "13900000001"));
        File face = WalletScreensTest.photo(57, 73);
        // The 57 × 73 photo is registered, base64 encoded, as that person's face; the same file is
        // returned later as the camera shot, so the lookup has a face to match.
        call("api/basic/realperson/onelevel/v1", new JSONObject().put("openId", lost), new JSONObject().put("userFaceImg",
                java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(face.toPath()))));
        BackendStandIn.lostPersonHelper(phone);
        BrideRaMainActivity main = Robolectric.buildActivity(BrideRaMainActivity.class, new Intent().putExtra("position", 0)).setup().get();
        // Waits until position 0 has put the services fragment on screen, because its list and
        // adapter are used next.
        idleUntil(() -> main.serverFragment != null && main.serverFragment.isVisible());
        main.function0005Enabled = true;   // the organisation's function 0005 (爱心防走失)
        // refreshContent runs after the flag is set, so the list is rebuilt with the flag on.
        main.serverFragment.refreshContent();
        RecyclerView grid = main.serverFragment.serviceList;
        // Waits until the adapter holds as many items as serverList and the entry's name is
        // listed, so the index taken below points at a row that exists.
        idleUntil(() -> main.serverFragment.serverAdapter.getItemCount() == main.serverFragment.serverList.size() && names(main).contains("爱心防走失"));
        row(grid, names(main).indexOf("爱心防走失")).performClick();
        // Result code 17 with an image_path extra is how a camera shot comes back; the ID-card
        // front below uses the same pair.
        shadowOf(main).receiveResult(next(main), 17, new Intent().putExtra("image_path", face.getPath()));   // the camera shot the lost person
        Intent found = next(main);
        assertEquals(BrideRaOldManLostIdentifyResultActivity.class.getName(), found.getComponent().getClassName());
        // The result screen receives the matched person's record as a JSON string; its urgentPhone
        // is the contact seeded above for that person.
        assertEquals("13900000001", new JSONObject(found.getStringExtra("oldmanVerifyResult")).getString("urgentPhone"));
    }

    /**
     * Collects the service names in serverList order, so an index into this list is also the
     * adapter row.
     */
    private static java.util.List<String> names(BrideRaMainActivity main) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.lorriren.xaid.module.receive.bean.BrideRaServerEntity e : main.serverFragment.serverList) {
            names.add(e.getServerName());
        }
        return names;
    }

    @Test
    public void theMenuOfAnotherPersonOpensItsScreens() throws Exception {
        // Sets by hand the flag that opening another person's data sets (see
        // OtherPersonScreenTest).
        AppConfig2.verifyEnabled = true;
        AppConfig2.userInfo.setOtherPersonOpenId(identity(RuntimeEnvironment.getApplication(), newPhone(), "李四", openId));
        BrideRaOldManLostIndexActivity screen = Robolectric.buildActivity(BrideRaOldManLostIndexActivity.class,
                new Intent().putExtra("userName", "李四")).setup().get();
        // The title is the userName extra followed by 的个人数据列表 ("'s personal data list").
        assertEquals("李四的个人数据列表", text(screen, R.id.toolbar_title));
        tap(screen, R.id.xaid_emergency_contact_rl);
        assertEquals(BrideRaOldManEmergencyContactActivity.class.getName(), next(screen).getComponent().getClassName());
        tap(screen, R.id.xaid_address_rl);
        // The address entry does not open a native screen; it opens a web view on the address-list
        // H5 page.
        assertEquals(ApiEndpoints.addressListH5, next(screen).getStringExtra("webviewUrl"));
    }

    @Test
    public void savesTheEmergencyContactOnceTheNameIsGiven() throws Exception {
        // Relation code "4" and a comma-separated area are seeded; the screen shows them as 夫妻
        // (spouse) and as the area with its commas removed.
        call("api/basic/person/linkmsg/save", new JSONObject().put("openId", openId).put("urgentName", "王五").put("urgentPhone", "13912345678")
                .put("urgentRelation", "4").put("urgentArea", "河北省,保定市,雄县").put("urgentDetailAddress", "幸福路1号"));
        BrideRaOldManEmergencyContactActivity screen = Robolectric.buildActivity(BrideRaOldManEmergencyContactActivity.class, new Intent()).setup().get();
        idleUntil(() -> "王五".equals(screen.contactNameInput.getText().toString()));
        assertEquals("夫妻", screen.relationView.getText().toString());
        assertEquals("河北省保定市雄县", screen.areaView.getText().toString());

        // An empty name is refused synchronously: the toast is read without idling.
        screen.contactNameInput.setText("");
        tap(screen, R.id.xaid_oldman_emergency_contact_save);
        assertEquals("请输入姓名", toast());

        screen.contactNameInput.setText("赵六");
        tap(screen, R.id.xaid_oldman_emergency_contact_save);
        idleUntil(() -> "保存成功".equals(toast()));
        // Reading the contact back shows that only the name changed; the relation code and the
        // comma form of the area keep their seeded values.
        JSONObject saved = call("api/basic/person/linkmsg", new JSONObject().put("openId", openId));
        assertEquals("赵六", saved.getString("urgentName"));
        assertEquals("4", saved.getString("urgentRelation"));
        assertEquals("河北省,保定市,雄县", saved.getString("urgentArea"));
    }

    @Test
    public void savesTheBasicInfoOnceBothIdPhotosAreThere() throws Exception {
        // Basic data is seeded with gender "0" and no ID-card photos. The screen shows the data,
        // shows gender "0" as 男 (male), and refuses to save.
        call("api/basic/person/basemsg/save/v1", new JSONObject().put("openId", openId).put("userName", "张三").put("gender", "0")
                .put("nation", "汉").put("birthDate", "1950-01-01").put("userCertType", "1").put("userCertNo", "110101195001011234")
                .put("starUserCertNo", "1101**********1234").put("permanentAddress", "河北省雄县").put("expiryDate", "20200101-20400101")
                .put("certificateAuthority", "雄县公安局"));
        BrideRaOldManBasicInfoActivity screen = Robolectric.buildActivity(BrideRaOldManBasicInfoActivity.class, new Intent()).setup().get();
        // displayMode 1 is the mode reached here, with data but no photos; the next test reaches 2
        // once photos are on the server.
        idleUntil(() -> screen.displayMode == 1);
        assertEquals("张三", screen.tvUsername.getText().toString());
        assertEquals("男", screen.tvGender.getText().toString());
        tap(screen, R.id.xaid_oldman_basic_info_save);
        // Saving needs the portrait side first, so it is refused with 请上传人像面.
        assertEquals("请上传人像面", toast());

        // the front taken with the camera, the back picked from the gallery: the OCR reads the card
        BackendStandIn.printCard(60, 38, new JSONObject().put("custName", "张三").put("certNo", "110101195001011234").put("gender", "男")
                .put("nation", "汉").put("birthday", "1950-01-01").put("address", "河北省雄县幸福路1号")
                .put("validityDate", "20200101-20400101").put("policeOffice", "雄县公安局"));
        // The front comes from the camera: photo source 0 answers with code 17 and an image_path.
        tap(screen, R.id.xaid_oldman_basic_info_idcard_front);
        shadowOf(screen).receiveResult(WalletScreensTest.photoSource(screen, 0), 17,
                new Intent().putExtra("image_path", WalletScreensTest.photo(60, 38).getPath()));
        tap(screen, R.id.xaid_oldman_basic_info_idcard_back);
        // The back comes from the gallery: photo source 1 answers RESULT_OK with a file Uri. The
        // 60 × 39 file is a different picture from the 60 × 38 front.
        shadowOf(screen).receiveResult(WalletScreensTest.photoSource(screen, 1), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(WalletScreensTest.photo(60, 39))));
        // Once the card is read, the OCR address replaces the seeded residence.
        idleUntil(() -> "河北省雄县幸福路1号".equals(screen.tvResidence.getText().toString()));
        tap(screen, R.id.xaid_oldman_basic_info_save);
        idleUntil(() -> "保存成功".equals(toast()));
        JSONObject saved = call("api/basic/person/basemsg/v1", new JSONObject().put("openId", openId));
        // The OCR's 男 is saved as gender code "0", the same code the screen earlier showed as 男.
        assertEquals("0", saved.getString("gender"));
        assertEquals("河北省雄县幸福路1号", saved.getString("permanentAddress"));
        idleUntil(() -> "1".equals(screen.cardType));   // reloaded: both photos are on the server now
    }

    @Test
    public void savesANewPhotoOfAnotherCardOverTheOneOnTheServer() throws Exception {
        // A blank 50 × 32 bitmap, base64 encoded, is stored as both ID-card sides, so the test can
        // tell which side a save replaced.
        String old = ewallet.sdk.common.ui.image.BitmapUtils.toBase64(android.graphics.Bitmap.createBitmap(50, 32, android.graphics.Bitmap.Config.ARGB_8888));
        // A different card type ("553") is seeded, with both photos; with photos present the
        // screen reaches displayMode 2 and cardType "1".
        call("api/basic/person/basemsg/save/v1", new JSONObject().put("openId", openId).put("userName", "张三").put("gender", "0")
                .put("userCertType", "553").put("userCertNo", "CHN110101195001011234"),
                new JSONObject().put("idcardPortraitFace", old).put("idcardNationalEmblem", old));
        BrideRaOldManBasicInfoActivity screen = Robolectric.buildActivity(BrideRaOldManBasicInfoActivity.class, new Intent()).setup().get();
        idleUntil(() -> screen.displayMode == 2 && "1".equals(screen.cardType));

        tap(screen, R.id.xaid_oldman_basic_info_idcard_front);
        shadowOf(screen).receiveResult(WalletScreensTest.photoSource(screen, 0), 17,
                new Intent().putExtra("image_path", WalletScreensTest.photo(60, 38).getPath()));
        // Waits until the photo just taken has been encoded into frontImageBase64 before saving.
        idleUntil(() -> screen.frontImageBase64 != null);
        String taken = screen.frontImageBase64;
        tap(screen, R.id.xaid_oldman_basic_info_save);
        idleUntil(() -> "保存成功".equals(toast()));
        idleUntil(() -> !old.equals(screen.serverFrontImage));   // reloaded
        // Only the front is replaced by the new photo; the back keeps the old image.
        assertEquals(taken, screen.serverFrontImage);
        assertEquals(old, screen.serverBackImage);
    }

    @Test
    public void choosesAndEditsAnAddress() throws Exception {
        // Two addresses are seeded: the first is marked chosen (isChoose "1"), the second is not.
        call("api/basic/person/address/manage", new JSONObject().put("openId", openId).put("type", "0").put("addressType", "0")
                .put("address", "幸福路1号").put("addressArea", "河北省,保定市,雄县").put("isChoose", "1"));
        call("api/basic/person/address/manage", new JSONObject().put("openId", openId).put("type", "0").put("addressType", "1")
                .put("address", "创新路2号").put("addressArea", "河北省,保定市,容城县").put("isChoose", "0"));
        // nothing in the app opens the list: opened as it would be
        BrideRaOldManAddressActivity list = Robolectric.buildActivity(BrideRaOldManAddressActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.xaid_oldman_add_address_rv);
        idleUntil(() -> rows.getChildCount() == 2);
        // Tapping the radio button of row 1 chooses the second address; the server's list is read
        // until that entry's isChoose becomes "1".
        tap(rows.getChildAt(1).findViewById(R.id.xaid_oldman_address_item_radio_btn));
        idleUntil(() -> "设置成功".equals(toast()));
        idleUntil(() -> "1".equals(call("api/basic/person/address", new JSONObject().put("openId", openId))
                .getJSONArray("addresslist").getJSONObject(1).getString("isChoose")));

        // The edit button of row 0 starts the form; the form is built from that intent and shows
        // the area without its commas.
        tap(rows.getChildAt(0).findViewById(R.id.xaid_oldman_address_item_edit));
        Intent edit = next(list);
        assertEquals(BrideRaOldManAddAddressActivity.class.getName(), edit.getComponent().getClassName());
        BrideRaOldManAddAddressActivity form = Robolectric.buildActivity(BrideRaOldManAddAddressActivity.class, edit).setup().get();
        assertEquals("河北省保定市雄县", text(form, R.id.xaid_oldman_address_area_tv));
        EditText detail = form.findViewById(R.id.xaid_oldman_address_area_detail_et);
        // An empty detail is refused synchronously with 请输入详细地址.
        detail.setText("");
        tap(form, R.id.xaid_oldman_address_save_tv);
        assertEquals("请输入详细地址", toast());

        detail.setText("幸福路9号");
        tap(form, R.id.xaid_oldman_address_save_tv);
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Only the detail changed on the server; the area keeps its comma form.
        JSONObject home = call("api/basic/person/address", new JSONObject().put("openId", openId)).getJSONArray("addresslist").getJSONObject(0);
        assertEquals("幸福路9号", home.getString("address"));
        assertEquals("河北省,保定市,雄县", home.getString("addressArea"));

        // a new address with no area picked: its label still shows the hint the screen compares to
        BrideRaOldManAddAddressActivity blank = Robolectric.buildActivity(BrideRaOldManAddAddressActivity.class, new Intent()).setup().get();
        // Saving with no area picked is refused with 请选择地区.
        tap(blank, R.id.xaid_oldman_address_save_tv);
        assertEquals("请选择地区", toast());
    }

    @Test
    public void showsTheClaimResultOrNoData() {
        // gender "1" and urgentRelation "1" are shown as 女 (female) and 子女 (child); the address
        // line joins the area, without commas, with the detail.
        String result = "{\"userName\":\"张三\",\"gender\":\"1\",\"permanentAddress\":\"河北省雄县\",\"urgentName\":\"王五\","
                + "\"urgentPhone\":\"13912345678\",\"urgentRelation\":\"1\",\"urgentArea\":\"河北省,保定市,雄县\",\"urgentDetailAddress\":\"幸福路1号\"}";
        BrideRaOldManLostIdentifyResultActivity screen = Robolectric.buildActivity(BrideRaOldManLostIdentifyResultActivity.class,
                new Intent().putExtra("oldmanVerifyResult", result)).setup().get();
        assertEquals("女", text(screen, R.id.xaid_oldman_verify_gender_tv));
        assertEquals("子女", text(screen, R.id.xaid_oldman_verify_urgent_relation_tv));
        assertEquals("河北省保定市雄县幸福路1号", text(screen, R.id.xaid_oldman_verify_urgent_address_tv));

        BrideRaOldManLostIdentifyResultActivity empty = Robolectric.buildActivity(BrideRaOldManLostIdentifyResultActivity.class,
                new Intent().putExtra("oldmanVerifyResult", "")).setup().get();
        // An empty result string shows the no-data layout and hides the scroll view that holds the
        // details.
        assertTrue(empty.noDataLayout.getVisibility() == View.VISIBLE && empty.basicInfoScroll.getVisibility() == View.GONE);
    }
}
