/*
 * Exercises the consent dialogs and the real-name form inside the launched demo activity. Each
 * consent dialog reports the choice through one ChoiceCallback into choices, and refusing then
 * accepting must record false then true. The real-name form validates the name and ID number with
 * toasts and submits to the stub's idcardadd endpoint only when both pass. idCardRules walks the
 * ID format cases one by one.
 */
package com.s.core.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.s.core.ui.SProtocolDialogNew;
import com.s.demo.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 协议对话框的同意与拒绝，实名认证的校验与提交。
 */
public class DialogsTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test method, so choices starts empty in every test.
     */
    private final List<Boolean> choices = new ArrayList<>();
    private final ChoiceCallback recorder = choices::add;

    @Test
    public void policyDialogOpensItsLinksAndReportsTheChoice() {
        launch();
        PolicyDialog dialog = new PolicyDialog(activity, "http://p/1", "http://p/2", "http://p/3", "http://p/4", recorder);
        dialog.show();
        // Dialog views are looked up by fixed ids: 0 opens a sub-page, 1 is the linked text, 2
        // refuses and 3 accepts.
        TextView content = dialog.findViewById(1);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The fourth link opens the fourth URL through an ACTION_VIEW intent.
        links[3].onClick(content);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://p/4", opened.getDataString());
        refuseThenAccept(dialog);
        // After the choices, the dialog is no longer showing.
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void protocolDialogReportsTheChoice() {
        launch();
        SProtocolDialogNew dialog = new SProtocolDialogNew(activity, "http://p/1", "http://p/2", "http://p/3", "http://p/4", recorder);
        dialog.show();
        refuseThenAccept(dialog);
    }

    @Test
    public void privacyDialogShowsItsPagesAndReportsTheChoice() {
        launch();
        PrivacyDialog dialog = new PrivacyDialog(activity, "http://p/user", "http://p/privacy", recorder);
        dialog.show();
        // Opening the user agreement retitles the dialog and shows a close button that returns it
        // to the combined title.
        dialog.findViewById(0).performClick();
        assertEquals("用户协议", dialog.titleView.getText().toString());
        assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());
        dialog.closeButton.performClick();
        assertEquals("用户协议与隐私政策", dialog.titleView.getText().toString());
        refuseThenAccept(dialog);
    }

    /**
     * Takes a View because each dialog passed here is itself a View.
     */
    private void refuseThenAccept(View dialog) {
        dialog.findViewById(2).performClick();
        dialog.findViewById(3).performClick();
        assertEquals(Arrays.asList(false, true), choices);
    }

    @Test
    public void realNameChecksTheFieldsThenSubmits() {
        login();
        final List<String> results = new ArrayList<>();
        RealNameCertView view = new RealNameCertView(activity, "u1", results::add);
        view.show();

        // Checks run in order: empty name, then empty ID, then ID format; no idcardadd request is
        // sent while any of them fails.
        submit(view, "", "");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        submit(view, "张三", "");
        assertEquals("身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        // Month 13 fails the format check.
        submit(view, "张三", "110101199013071234");
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("idcardadd"));

        // A valid ID reports 1 to the callback, sends idcard and uid, and closes the dialog.
        submit(view, "张三", "110101199003071234");
        waitFor(() -> !results.isEmpty());
        assertEquals("1", results.get(0));
        assertEquals("110101199003071234", server.lastParams("idcardadd").get("idcard"));
        assertEquals("u1", server.lastParams("idcardadd").get("uid"));
        assertFalse(view.dialog.isShowing());
    }

    @Test
    public void idCardRules() {
        launch();
        final List<String> results = new ArrayList<>();
        RealNameCertView view = new RealNameCertView(activity, "u1", results::add);
        String invalid = "身份证号码格式不正确";
        // Each row holds an ID and the expected toast, where null means no toast and a submission
        // instead. An 18-character ID needs 17 digits followed by a digit or X, month and day are
        // range-checked unless they are zero, and a 15-character ID passes unchecked.
        String[][] cases = {
                {"1101011990030712", invalid},          // 16 位
                {"11010119900307123X", null},          // 末位 X
                {"1101011990030712XX", invalid},        // 前 17 位含非数字
                {"110101199013071234", invalid},        // 13 月
                {"110101199003321234", invalid},        // 32 日
                {"110101199000001234", null},          // 00 月 00 日不检查
                {"110101900307123", null},             // 15 位不再检查
        };
        for (String[] c : cases) {
            // Resetting the toast makes null mean that this submission showed no toast.
            ShadowToast.reset();
            // Successful cases wait for one more callback result, so the next row starts from a
            // settled count.
            int submitted = results.size();
            submit(view, "张三", c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            if (c[1] == null) {
                waitFor(() -> results.size() == submitted + 1);
            }
        }
    }

    private static void submit(RealNameCertView view, String name, String id) {
        view.nameInput.setText(name);
        ((EditText) view.idInput).setText(id);
        view.certificateButton.performClick();
    }
}
