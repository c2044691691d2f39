/*
 * Checks rules and widgets that need no full user flow: AppUtils input validation, the map and
 * list shapes XmlUtils.Dom2Map builds from SOAP replies, WebServiceUtil's error callback, the
 * alarm badge text, and three widgets hosted on AboutActivity only for a context. Private members
 * of AlarmFragment are reached by reflection, so renaming them breaks these tests only when they
 * run, not at compile time. The network test uses offline() and polls the looper, while the rest
 * run synchronously on the main thread.
 */
package com.ralviria.dxck;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.dxck.adapter.CityAdapter;
import com.ralviria.dxck.bean.CityBean;
import com.ralviria.dxck.ui.activity.AboutActivity;
import com.ralviria.dxck.ui.activity.IndexActivity;
import com.ralviria.dxck.ui.fragment.AlarmFragment;
import com.ralviria.dxck.util.AppUtils;
import com.ralviria.dxck.util.WebServiceUtil;
import com.ralviria.dxck.util.XmlUtils;
import com.ralviria.dxck.view.SelectOrderPopupWindow;
import com.ralviria.dxck.widget.dialog.DialogLoading;
import com.ralviria.dxck.widget.dialog.UpdateDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 校验规则、XML解析、报警类型角标，以及没有页面调用的更新对话框、排序弹窗、城市列表适配器
 */
public class RulesTest extends AppTestBase {

    @Test
    public void passwordAndPhoneRules() {
        // Seven characters are rejected and eight accepted, so the minimum length is eight.
        assertFalse(AppUtils.checkLength("Abc1234"));
        assertTrue(AppUtils.checkLength("Abcd1234"));
        // 全为数字或全为字母
        assertTrue(AppUtils.checkAllChar("12345678"));
        assertTrue(AppUtils.checkAllChar("abcdEFGH"));
        assertFalse(AppUtils.checkAllChar("abcd1234"));
        assertFalse(AppUtils.checkAllChar("abcdefg!"));
        // 只允许字母、数字和 ,.~!@#%*()?
        assertFalse(AppUtils.checkFalseChar("Abcd,.~!@#%*()?1"));
        // Space, dollar sign and Chinese characters each count as disallowed.
        assertTrue(AppUtils.checkFalseChar("Abcd 1234"));
        assertTrue(AppUtils.checkFalseChar("Abcd$123"));
        assertTrue(AppUtils.checkFalseChar("密码Abcd1234"));
        // checkPwd accepts six characters where checkLength would need eight; five characters or
        // an underscore fail.
        assertTrue(AppUtils.checkPwd("abc123"));
        assertFalse(AppUtils.checkPwd("abc12"));
        assertFalse(AppUtils.checkPwd("abc_1234"));
        // Six digits pass, a leading zero included; any letter fails.
        assertTrue(AppUtils.checkVerificationCode("012345"));
        assertFalse(AppUtils.checkVerificationCode("12345a"));

        // Eleven-digit numbers with the prefixes 13, 15, 17 and 18 are accepted; the number
        // doubles as the assertion message so a failure names it.
        for (String phone : new String[]{"13800138000", "15912345678", "17712345678", "18612345678"}) {
            assertTrue(phone, AppUtils.checkPhoneNumber(phone));
        }
        // Rejected: prefix 170, prefix 147, ten digits, twelve digits and a number with a country
        // code.
        for (String phone : new String[]{"17012345678", "14712345678", "1380013800", "138001380001", "+8613800138000"}) {
            assertFalse(phone, AppUtils.checkPhoneNumber(phone));
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void dom2MapOneOrManyWithoutPrefixes() throws Exception {
        // A SOAP envelope whose elements carry namespace prefixes; Dom2Map keys must use local
        // names, as the lookups of Body and getHomeDataRes show.
        String head = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns1:getHomeDataRes xmlns:ns1=\"http://ns.example/\"><Result>0</Result><DeviceAll/><RecentAlarmAll>";
        String tail = "</RecentAlarmAll></ns1:getHomeDataRes></soap:Body></soap:Envelope>";
        String alarm = "<AlarmInfo><Id>%s</Id><Type>进入区域</Type></AlarmInfo>";

        // The envelope root is not itself a key: the returned map starts at Body, then the
        // response element.
        Map<String, Object> res = (Map<String, Object>) ((Map<String, Object>) XmlUtils
                .Dom2Map(head + String.format(alarm, "1") + tail).get("Body")).get("getHomeDataRes");
        assertEquals("0", res.get("Result"));
        // An empty element such as DeviceAll maps to an empty string, not null or an empty map.
        assertEquals("", res.get("DeviceAll"));
        // A single AlarmInfo child comes back as a Map.
        Map<String, Object> one = (Map<String, Object>) ((Map<String, Object>) res.get("RecentAlarmAll")).get("AlarmInfo");
        assertEquals("1", one.get("Id"));
        assertEquals("进入区域", one.get("Type"));

        res = (Map<String, Object>) ((Map<String, Object>) XmlUtils.Dom2Map(head + String.format(alarm, "1")
                + String.format(alarm, "2") + String.format(alarm, "3") + tail).get("Body")).get("getHomeDataRes");
        // Three sibling AlarmInfo elements come back as a List in document order, so callers must
        // handle both shapes for the same key.
        List<Map<String, Object>> many = (List<Map<String, Object>>) ((Map<String, Object>) res.get("RecentAlarmAll"))
                .get("AlarmInfo");
        assertEquals(3, many.size());
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(many.get(0).get("Id"), many.get(1).get("Id"),
                many.get(2).get("Id")));
    }

    /** 连不上服务器时只回调一次 onError，带着那个异常 */
    @Test
    public void webServiceCallFailsOnce() throws Exception {
        // offline() comes from the base class; the call below must then fail to reach the server.
        offline();
        // Both callbacks append to one list so a stray success or a duplicate error shows up in
        // its size.
        List<Object> calls = new ArrayList<>();
        WebServiceUtil.callWebService("getHomeDataReq", null, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                calls.add(result);
            }

            @Override
            public void onError(Exception e) {
                calls.add(e);
            }
        });
        // Waits for the first callback, then settles further so a late second callback would still
        // be counted before the size check.
        idleUntil(() -> !calls.isEmpty());
        settle();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0) instanceof IOException);
    }

    /**
     * getDeclaredField searches only the object's own runtime class, so the field must be declared
     * there and not inherited.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void alarmTypeBadge() throws Exception {
        IndexActivity index = (IndexActivity) login("demo", "Demo1234");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogLoading
                && !ShadowDialog.getLatestDialog().isShowing());
        // Assumes AlarmFragment is the first fragment the activity's fragment manager holds after
        // login.
        AlarmFragment fragment = (AlarmFragment) index.getSupportFragmentManager().getFragments().get(0);
        // 数据里没有超过99条的类型：对已显示的角标直接调用 numberDetail
        RelativeLayout badge = (RelativeLayout) field(fragment, "rlUnidirectionalInvasionNum");
        TextView number = (TextView) field(fragment, "tvUnidirectionalInvasionNum");

        // Looked up by exact parameter types; a change to numberDetail's signature throws
        // NoSuchMethodException.
        Method numberDetail = AlarmFragment.class.getDeclaredMethod("numberDetail", RelativeLayout.class,
                TextView.class, String.class);
        numberDetail.setAccessible(true);
        // Input and expected label pairs: values up to 99 show as they are, and 100 or more show
        // as "99+".
        String[][] cases = {{"99", "99"}, {"100", "99+"}, {"150", "99+"}, {"1", "1"}};
        for (String[] c : cases) {
            numberDetail.invoke(fragment, badge, number, c[0]);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(c[1], number.getText().toString());
        }
        // Zero hides the badge with INVISIBLE, so it keeps its space in the layout.
        numberDetail.invoke(fragment, badge, number, "0");
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void updateDialogShowsDownloadProgress() {
        // AboutActivity only supplies a live window context for the dialog.
        UpdateDialog dialog = new UpdateDialog(launch(AboutActivity.class));
        dialog.setTitleStr("发现新版本");
        dialog.setContentStr("1.0.2");
        dialog.setContentLogStr("修复已知问题");
        // Index 0 records the confirm listener and index 1 the cancel listener.
        boolean[] clicked = new boolean[2];
        dialog.setOnConfirmClickListener(() -> clicked[0] = true);
        dialog.setOnCancelClickListener(() -> clicked[1] = true);
        dialog.show();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("1.0.2", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_dialog_content_log)).getText().toString());

        dialog.setProgressVisible(View.VISIBLE);
        // Worked case: 5 MiB of 10 MiB at 50 percent must show "5.00MB/10.00MB", so sizes are
        // divided by 1024 twice and printed with two decimals, while the percent is shown as
        // passed.
        dialog.updateProgress(5 * 1024 * 1024, 10 * 1024 * 1024, 50);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_progress_update).getVisibility());
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.tv_current_percent)).getText().toString());
        assertEquals("5.00MB/10.00MB", ((TextView) dialog.findViewById(R.id.tv_current_size)).getText().toString());
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.progressBar_update)).getProgress());

        // Both buttons are clicked on the same dialog, so the confirm click must not stop the
        // cancel listener from running.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(clicked[0] && clicked[1]);
    }

    @Test
    public void selectOrderPopupReportsChoice() {
        Activity activity = launch(AboutActivity.class);
        int[] chosen = {-1};
        // An int array lets the lambda record the reported order type.
        SelectOrderPopupWindow popup = new SelectOrderPopupWindow(activity, type -> chosen[0] = type, 0);
        // Any attached view serves as the anchor; the back row is used only because AboutActivity
        // has it.
        popup.showAsDropDown(activity.findViewById(R.id.rl_back), 0, 0);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        TextView tvDefault = (TextView) content.findViewById(R.id.tv_order_default);
        TextView tvName = (TextView) content.findViewById(R.id.tv_order_camera_name);
        int theme = activity.getResources().getColor(R.color.theme_color);
        int black = activity.getResources().getColor(R.color.black);

        // Choosing camera name reports 1 and moves the theme colour from the default row to the
        // name row; choosing default reports 0 and reverses it.
        content.findViewById(R.id.rl_order_camera_name).performClick();
        assertEquals(1, chosen[0]);
        assertEquals(black, tvDefault.getCurrentTextColor());
        assertEquals(theme, tvName.getCurrentTextColor());
        content.findViewById(R.id.rl_order_default).performClick();
        assertEquals(0, chosen[0]);
        assertEquals(theme, tvDefault.getCurrentTextColor());
        assertEquals(black, tvName.getCurrentTextColor());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void cityAdapterBindsSelection() {
        Activity activity = launch(AboutActivity.class);
        CityBean beijing = new CityBean();
        beijing.setCityName("北京");
        beijing.setSelect(true);
        CityBean shanghai = new CityBean();
        shanghai.setCityName("上海");
        CityAdapter cityAdapter = new CityAdapter(activity, Arrays.asList(beijing, shanghai));
        int[] clicked = {-1};
        cityAdapter.setOnItemListener(position -> clicked[0] = position);
        // Raw Adapter type gives access to the public createViewHolder and bindViewHolder without
        // CityAdapter's own holder type.
        RecyclerView.Adapter adapter = cityAdapter;
        assertEquals(2, adapter.getItemCount());

        // The RecyclerView with a layout manager acts only as the parent for inflating the item
        // view.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        TextView tvName = (TextView) holder.itemView.findViewById(R.id.tv_city_name);
        View rlItem = holder.itemView.findViewById(R.id.rl_item);
        // One holder is bound to both positions in turn, so binding must reset colour and
        // selection both ways: unselected gives grey #FF676767, selected gives white and a
        // selected row.
        adapter.bindViewHolder(holder, 1);
        assertEquals("上海", tvName.getText().toString());
        assertEquals(Color.parseColor("#FF676767"), tvName.getCurrentTextColor());
        assertFalse(rlItem.isSelected());
        adapter.bindViewHolder(holder, 0);
        assertEquals("北京", tvName.getText().toString());
        assertEquals(Color.WHITE, tvName.getCurrentTextColor());
        assertTrue(rlItem.isSelected());
        // The click comes after binding position 0, so the listener must report that position.
        rlItem.performClick();
        assertEquals(0, clicked[0]);
    }
}
