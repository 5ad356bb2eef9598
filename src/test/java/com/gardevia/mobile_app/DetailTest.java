/*
 * Tests of the record details page, reached through a last-name search in the main activity that
 * WebFlowBase builds. They cover swiping between results, the second-picture holder, the image
 * zoom screen, the favourite and share menu items, the email-me dialog, and the opt-out request
 * with its verification codes. openDetails runs the search and stores the results list in
 * mResults, and it must run first because event() reads from that list. Dialog fragments are found
 * by type among the activity's fragments.
 */
package com.gardevia.mobile_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gardevia.mobile_app.ui.DetailFragment;
import com.gardevia.mobile_app.ui.OptoutFragment;
import com.gardevia.mobile_app.ui.OptoutVerifyFragment;
import com.gardevia.mobile_app.ui.SearchDetailFragment;
import com.gardevia.mobile_app.ui.SearchFragment;
import com.gardevia.mobile_app.ui.SearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends WebFlowBase {
    /**
     * openDetails sets this list, and event() reads results from it by position.
     */
    private ListView mResults;

    /** Searches a last name and opens the first non-archived result's details. */
    private void openDetails(String last) {
        tapTab(0);
        click(view(SearchFragment.class, R.id.txtSearch));
        ((EditText) view(SearchDetailFragment.class, R.id.txtLastName)).setText(last);
        click(view(SearchDetailFragment.class, R.id.txtSearch));
        mResults = view(SearchResultsFragment.class, R.id.resultsView);
        assertTrue(TestUtil.waitFor(() -> rows(mResults) > 2));
        tapRow(mResults, 0);
        // The details have loaded once the shown name equals the first result's name.
        assertTrue(TestUtil.waitFor(() -> name().equals(event(0).name)));
    }

    private WebServiceHelper.ArrestEvent event(int pos) {
        // The list adapter wraps the results adapter with header and footer rows. Unwrapping it
        // makes pos count results only.
        return (WebServiceHelper.ArrestEvent) ((HeaderViewListAdapter) mResults.getAdapter()).getWrappedAdapter().getItem(pos);
    }

    private String name() {
        TextView t = view(DetailFragment.class, R.id.txtName);
        // This returns an empty string while DetailFragment has no view, so the wait conditions
        // can poll it without failing.
        return t == null ? "" : t.getText().toString();
    }

    /** A finger moving from right to left over the record. */
    private void swipeToNext() {
        View scroll = view(DetailFragment.class, R.id.detailScroll);
        View.OnTouchListener l = shadowOf(scroll).getOnTouchListener();
        // The finger goes down at x=700 and comes up 50 ms later at x=100, at the same height.
        // That 600-pixel move to the left is what the listener takes as a swipe to the next
        // record.
        l.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 300, 0));
        l.onTouch(scroll, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 300, 0));
        TestUtil.waitFor(() -> true);
    }

    private <T extends DialogFragment> Dialog dialog(Class<T> type) {
        TestUtil.waitFor(() -> true);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Unlike an exact class match, any instance of the type counts here, and the first
                // such fragment's dialog is returned.
                return ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void fill(Dialog d, String email, String phone) {
        ((EditText) d.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) d.findViewById(R.id.txtPhone)).setText(phone);
        // The verify dialog reuses the txtEmail and txtPhone ids for its two codes, so this one
        // helper fills both dialogs.
        click(d.findViewById(R.id.apply));
    }

    @Test
    public void detailsSwipeFavouriteAndShare() {
        openDetails("Smith");
        // the stand-in gives every fifth record (ids ending in -0, -5) a second picture: the first
        // has one, the next has none
        assertTrue(TestUtil.waitFor(() -> shown(view(DetailFragment.class, R.id.mugshot2_holder))));
        swipeToNext();
        assertTrue(TestUtil.waitFor(() -> name().equals(event(1).name)));
        assertFalse(shown(view(DetailFragment.class, R.id.mugshot2_holder)));

        // the mugshot opens the zoom screen, which shows the server's picture (120 x 150)
        assertTrue(TestUtil.waitFor(() -> view(DetailFragment.class, R.id.mugshot).hasOnClickListeners()));
        click(view(DetailFragment.class, R.id.mugshot));
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ImageView image = zoom.findViewById(R.id.image_holder);
        // A height times 4 equal to a width times 5 means a 4:5 shape. For 120 x 150, that is
        // 150·4 = 600 = 120·5.
        assertTrue(TestUtil.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() * 4 == ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() * 5));

        // This menu item adds the shown record to favorites, and exactly one Favorite row is
        // stored.
        shadowOf(a).clickMenuItem(3020);
        assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((MainApplication) a.getApplication()).getDb().getFavoriteDao().count());

        shadowOf(a).clickMenuItem(3010);
        // The share goes through a chooser, so the real share intent is the one held in
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the base address followed directly by the id of the record now shown,
        // which is the second result after the swipe.
        assertEquals("http://www.gardevia.com/en/arrested" + event(1).id, share.getStringExtra(Intent.EXTRA_TEXT));

        // a record that cannot be had, with no server to answer, shows the network text
        server.get().stop();
        swipeToNext();
        TextView error = view(DetailFragment.class, R.id.txtNetworkError);
        assertTrue(TestUtil.waitFor(() -> shown(error)));
        assertEquals("There was a problem with the network. Please check your connection.", error.getText().toString());
    }

    @Test
    public void emailMeChecksTheAddressAndSends() {
        openDetails("Garcia");
        click(view(DetailFragment.class, R.id.btnEmailMe));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.txtEmail)).setText("not-an-email");
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // An address that fails the check is refused with a toast before anything is sent.
        assertEquals("Email Invalid", ShadowToast.getTextOfLatestToast());

        click(view(DetailFragment.class, R.id.btnEmailMe));
        ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.txtEmail)).setText("me@example.com");
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // The send is asynchronous, so the test waits for the success toast.
        assertTrue(TestUtil.waitFor(() -> "Email Sent".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void optOutRequestAndVerification() {
        openDetails("Brown");
        click(view(DetailFragment.class, R.id.btnViewSource));
        // The view-source button opens the opt-out request form, and filling it submits an email
        // address and a phone number.
        fill(dialog(OptoutFragment.class), "me@example.com", "555 123 4567");

        // the server's codes; a wrong pair is refused and counted
        assertTrue(TestUtil.waitFor(() -> server.get().lastOptoutCodes() != null));
        String[] codes = server.get().lastOptoutCodes();
        // Codes that do not match the server's pair are refused.
        fill(dialog(OptoutVerifyFragment.class), "000000", "000000");
        assertTrue(TestUtil.waitFor(() -> "Invalid verification codes.".equals(ShadowToast.getTextOfLatestToast())));

        // After a request has been made, the same button opens the verify dialog instead of the
        // request form.
        click(view(DetailFragment.class, R.id.btnViewSource));
        fill(dialog(OptoutVerifyFragment.class), codes[0], codes[1]);
        // The condition never holds, so the wait runs its full length while the accepted
        // verification completes, and its result is ignored.
        TestUtil.waitFor(() -> false);

        // the flow has ended and the server has removed the record: a new request is refused
        click(view(DetailFragment.class, R.id.btnViewSource));
        fill(dialog(OptoutFragment.class), "me@example.com", "555 123 4568");
        // The record has been removed, so the server's answer comes back as this toast.
        assertTrue(TestUtil.waitFor(() -> "Record not found.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
