/*
 * Opens the account info update screen and checks that focus starts on the email field while the
 * password fields and the confirm button are shown.
 */
package com.galdevik.api.pay.ui.tv.login;

import static com.galdevik.api.pay.ui.tv.login.AccountScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galdevik.api.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AccountInfoUpdateActivtyTest {

	@Test
	public void formOpensWithTheFocusOnItsFirstField() {
		AccountInfoUpdateActivty update = open(AccountInfoUpdateActivty.class, new Intent());
		// findFocus on the decor view gives the focused view. open turned touch mode off, so the
		// screen's initial focus request takes effect.
		assertEquals(R.id.account_info_update_et_email, update.getWindow().getDecorView().findFocus().getId());
		for (int id : new int[] { R.id.account_info_update_et_old_password, R.id.account_info_update_et_new_passs_word,
				R.id.account_info_update_et_repass_word, R.id.account_info_update_btn_confirm }) {
			assertTrue(update.findViewById(id).isShown());
		}
	}
}
