package com.zenravio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.TextView;
import com.zenravio.app.v.LoginActivity;
import com.zenravio.app.v.XYActivity;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void everyDefinedResourceKeepsItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int defined = 0;
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) {
                continue;
            }
            for (Field f : type.getFields()) {
                int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.zenravio.app");
                if (id != 0) {
                    defined++;
                    assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
                    assertEquals("com.zenravio.app:" + type.getSimpleName() + "/" + f.getName(), res.getResourceName(id));
                }
            }
        }
        assertTrue(defined > 100);
    }

    @Test
    public void agreementLinkOpensTheAgreementAndEnablesBothButtons() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(!login.findViewById(R.id.dogetpwd).isEnabled());

        login.findViewById(R.id.xy).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(XYActivity.class.getName(), next.getComponent().getClassName());
        XYActivity xy = Robolectric.buildActivity(XYActivity.class, next).setup().get();
        assertEquals(Html.fromHtml(xy.getString(R.string.xy)).toString(),
                ((TextView) xy.findViewById(R.id.xycontent)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.iagree)).isChecked());
        assertTrue(login.findViewById(R.id.dogetpwd).isEnabled());
        assertTrue(login.findViewById(R.id.dologin).isEnabled());
    }
}
