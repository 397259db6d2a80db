/*
 * Drives the channel panel of the main activity: it fills one RecyclerView with a category's
 * channel grid, the top-10 list or the message list, and records which one is shown through
 * CategoryService. It also toggles lock mode, shifting the player frame down under the lock
 * banner, and starts drags on the channel list only in sort mode. The current ChannelAdapter is
 * kept for filtering and dragging even after the list is swapped for top 10 or messages.
 */
package com.velbevo.zekart.wildparktv.player;

import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.adapters.ChannelAdapter;
import com.velbevo.zekart.wildparktv.adapters.MessageAdapter;
import com.velbevo.zekart.wildparktv.adapters.Top10Adapter;
import com.velbevo.zekart.wildparktv.dragndrop.OnStartDragListener;
import com.velbevo.zekart.wildparktv.dragndrop.SimpleItemTouchHelperCallback;
import com.velbevo.zekart.wildparktv.model.Category;
import com.velbevo.zekart.wildparktv.model.Messages;
import com.velbevo.zekart.wildparktv.model.Top10;
import com.velbevo.zekart.wildparktv.utility.CategoryService;
import com.velbevo.zekart.wildparktv.utility.ChannelLockService;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;
import com.velbevo.zekart.wildparktv.utility.MessageUtil;

public class CategoryView implements OnStartDragListener {
    private static final String TAG = "CategoryView";

    private final TextView txt_category_name;
    private final RecyclerView recycler_channel;
    private final FrameLayout player_portrait_frame;
    private final FrameLayout player_frame;
    private final FrameLayout frame_is_lock_mode;
    private final MainActivity mainActivity;

    private ChannelAdapter channelAdapter;

    /**
     * Static, so the value is shared by every instance.
     */
    public static boolean skipUnavailable = true;
    private ItemTouchHelper itemTouchHelper;

    public CategoryView(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        txt_category_name = mainActivity.findViewById(R.id.txt_category_name);
        recycler_channel = mainActivity.findViewById(R.id.recycler_channel);
        player_portrait_frame = mainActivity.findViewById(R.id.player_portrait_frame);
        player_frame = mainActivity.findViewById(R.id.player_frame);

        frame_is_lock_mode = mainActivity.findViewById(R.id.frame_is_lock_mode);
        // Tapping the lock banner leaves lock mode and removes the padding that made room for it.
        frame_is_lock_mode.setOnClickListener(view -> {
            mainActivity.getChannelLockService().setLockMode(false);
            frame_is_lock_mode.setVisibility(View.GONE);
            player_frame.setPadding(0, 0, 0, 0);
        });
    }

    public void initCategory(int categoryId) {
        // An unknown id shows an error toast and changes nothing.
        Category category = IptvUtils.getCategoryById(categoryId);
        if (category == null) {
            MessageUtil.showToastError(mainActivity);
            return;
        }
        initCategory(category);
    }

    public void initCategory(Category category) {
        // Skips a rebuild when the same category is already shown with an adapter; top 10 and
        // messages store ids -1 and -2 so a real category shown next is rebuilt.
        if (CategoryService.getCurrentViewedCategoryId() == category.getId() && recycler_channel.getAdapter() != null) {
            return;
        }
        CategoryService.setCurrentViewedCategoryId(category.getId());

        // Sorting is offered only for category id 0.
        mainActivity.setSortButtonVisible(category.getId() == 0);
        mainActivity.invalidateOptionsMenu();

        updateCategoryName(category);
        recycler_channel.setHasFixedSize(true);

        // Tablets always get 5 columns; phones get 4 in portrait and 5 otherwise.
        int numberOfColumns = 5;
        if (!MainActivity.isTablet()) {
            int orientation = mainActivity.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 4;
            }
        }

        recycler_channel.setLayoutManager(new GridLayoutManager(mainActivity, numberOfColumns));
        // A new adapter per category; filter and the drag helper rely on this field.
        channelAdapter = new ChannelAdapter(mainActivity, category.getId(), category.getChannelList(), false);
        recycler_channel.setAdapter(channelAdapter);
        recycler_channel.smoothScrollToPosition(0);
    }

    public void showTop10(Top10 top10) {
        // -1 marks the top-10 view; the sort button hides and the channel adapter field keeps its
        // old value.
        CategoryService.setCurrentViewedCategoryId(-1);
        mainActivity.setSortButtonVisible(false);
        txt_category_name.setText(mainActivity.getText(R.string.additionally_most_popular));
        recycler_channel.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        recycler_channel.setLayoutManager(layoutManager);

        Top10Adapter top10Adapter = new Top10Adapter(mainActivity, top10.getItems());
        recycler_channel.setAdapter(top10Adapter);

        recycler_channel.invalidate();
    }

    public void showMessageCategory(Messages messages) {
        CategoryService.setCurrentViewedCategoryId(-2);
        mainActivity.setSortButtonVisible(false);
        txt_category_name.setText(mainActivity.getString(R.string.additionally_messages));
        recycler_channel.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        recycler_channel.setLayoutManager(layoutManager);

        MessageAdapter messageAdapter = new MessageAdapter(mainActivity, messages.getItems());
        recycler_channel.setAdapter(messageAdapter);

        recycler_channel.invalidate();
    }

    public void updateCategoryName(Category category) {
        // Example: a category named News with 12 channels shows "News (12)".
        txt_category_name.setText(category.getName() + " (" + category.getChannelList().size() + ")");
    }

    public void checkLockModeNavItem(int itemId) {
        // The lock item toggles lock mode, entering it only inside the requestPinAndProceed
        // callback; any other item just leaves lock mode.
        if (itemId == R.id.nav_lock) {
            if (ChannelLockService.isLockMode()) {
                mainActivity.getChannelLockService().setLockMode(false);
                frame_is_lock_mode.setVisibility(View.GONE);
                player_frame.setPadding(0, 0, 0, 0);
            } else {
                FirebaseUtils.logEvent("nav", "Lock Mode Selected");
                mainActivity.getChannelLockService().requestPinAndProceed(() -> {
                    mainActivity.getChannelLockService().setLockMode(true);
                    frame_is_lock_mode.setVisibility(View.VISIBLE);
                    // The banner may not be laid out yet right after becoming visible, giving
                    // height 0; then 40 px on tablets or 100 on phones is used, so a phone gets
                    // 110 px of top padding.
                    int topPadding = frame_is_lock_mode.getHeight();
                    if (topPadding == 0) {
                        topPadding = MainActivity.isTablet() ? 40 : 100;
                    }
                    player_frame.setPadding(0, topPadding + 10, 0, 0);
                });
            }
        } else {
            if (ChannelLockService.isLockMode()) {
                mainActivity.getChannelLockService().setLockMode(false);
                frame_is_lock_mode.setVisibility(View.GONE);
                player_frame.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Assumes an adapter is set; the current one, of whichever list is shown, is refreshed.
     */
    public void refreshRecycleChannel() {
        //noinspection ConstantConditions
        recycler_channel.getAdapter().notifyDataSetChanged();
    }

    public void filter(String query) {
        // Filters the channel adapter, even while top 10 or messages are displayed.
        channelAdapter.getFilter().filter(query);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Drags start only in sort mode; the helper is created on first use.
        if (!CategoryService.isSortMode()) {
            return;
        }

        if (itemTouchHelper == null) {
            initItemTouchHelper();
        }
        itemTouchHelper.startDrag(viewHolder);
    }

    public void initItemTouchHelper() {
        // The callback is bound to the adapter present at creation; a later initCategory leaves
        // the helper on the old adapter until removeItemTouchHelper clears it.
        if (itemTouchHelper == null) {
            ItemTouchHelper.Callback callback =
                    new SimpleItemTouchHelperCallback(channelAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
        }
        itemTouchHelper.attachToRecyclerView(recycler_channel);
    }

    public void removeItemTouchHelper() {
        if (itemTouchHelper == null) {
            return;
        }

        // Detaching and dropping the helper makes the next initItemTouchHelper build a callback
        // for the current adapter.
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = null;
    }

    public FrameLayout getPlayerFrame() {
        return player_frame;
    }

    public ChannelAdapter getChannelAdapter() {
        return channelAdapter;
    }
}
