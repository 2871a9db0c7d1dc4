/*
 * Runs the search screen against the reset seeded server. It checks the unfiltered first page,
 * then searches once with the keyboard's search action and once with the header's right text. It
 * also checks that tapping a result opens details with its id, that a keyword without matches
 * empties the list, and that the left icon finishes the activity.
 */
package com.alvara.zhenhuan.category;

import static com.alvara.zhenhuan.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alvara.zhenhuan.R;
import com.alvara.zhenhuan.Support;
import com.alvara.zhenhuan.shop.GoodsDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Search by the keyboard action or the right text, one page of results, tap to details. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Collects the titles of laid-out rows through the item_car_tittle id and skips any child
     * without it.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_car_tittle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void searchByKeyboardAndRightTextThenOpenDetails() {
        Support.reset();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.lRecyclerView);
        // The first page before any keyword: all seven goods, no load-more footer for one page.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        EditText keyword = search.findViewById(R.id.search_header_et);

        keyword.setText("橘");
        // Calling onEditorAction directly fires the search action as the keyboard would, with no
        // focus or input method needed.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(list).equals(List.of("砂糖橘")));
        // The matched price is shown with two decimals.
        assertEquals("15.00", ((TextView) list.getChildAt(0).findViewById(R.id.activity_car_money)).getText().toString());

        keyword.setText("苹果");
        search.findViewById(R.id.right_tv).performClick();
        waitFor(() -> titles(list).equals(List.of("红富士苹果")));
        list.getChildAt(0).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The only match has id 1 in the seeded data, and the details intent passes it as a String
        // extra.
        assertEquals("1", details.getStringExtra("id"));

        keyword.setText("没有这种商品");
        search.findViewById(R.id.right_tv).performClick();
        // A keyword without matches clears the list to zero items, with no footer either.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        search.findViewById(R.id.left_iv).performClick();
        assertEquals(true, search.isFinishing());
    }
}
