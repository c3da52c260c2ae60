/*
 * Adapter that feeds a RecyclerView with NewSDKBean items, each shown as a "last read" marker row,
 * an article row laid out for its cover count, or an empty row. The view type of each row is the
 * layout resource id picked in getDataViewType. buildViewHolder maps that id back to a holder
 * class, and bindItem switches on the same id before casting, so the three must stay in step.
 * Article holders carry the bound bean and report taps through the shared listener field, which
 * stays null until setListener is called. The marker holder styles itself once from FeedColors
 * when it is created.
 */
package com.ixnevo.flow.rozfeed.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseRecyclerAdapter;
import com.ixnevo.flow.common.base.BaseViewHolder;
import com.ixnevo.flow.common.click.DebouncedClickListener;
import com.ixnevo.flow.common.image.ImageLoaderProvider;
import com.ixnevo.flow.common.util.DensityUtils;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.rozfeed.FeedColors;
import com.ixnevo.flow.rozfeed.listener.FeedItemListener;

import java.util.List;

public class FeedAdapter extends BaseRecyclerAdapter<NewSDKBean, RecyclerView.ViewHolder> {

    /**
     * Can be null, and every click handler checks for that. Until setListener is called, taps
     * reach no listener, but a row tap still greys the title and marks the bean read.
     */
    private FeedItemListener listener;

    public FeedAdapter(Fragment fragment, List<NewSDKBean> data) {
        super(fragment, data);
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDataViewType(int position) {
        // Checked before atype, so a marker item always gets the marker layout whatever its atype
        // or covers.
        if(data.get(position).isLastReadItem()){
            return R.layout.rozfeed_item_last_read;
        }

        // Only atype 0 is laid out by cover count; any other value falls through to the empty
        // layout.
        int atype = data.get(position).getAtype();

        if(atype == 0){
            // Assumes getCovers() is non-null for atype 0. Zero covers gives the empty layout, and
            // 1 to 4 covers pick the matching layout. Any count of 5 or more shares type5, so an
            // item with 7 covers uses type5 and covers at index 5 and 6 are never shown.
            int slideNumber = data.get(position).getCovers().size();

            if(slideNumber == 1){
                return R.layout.rozfeed_pgc_item_type1;
            }
            else if(slideNumber == 2){
                return R.layout.rozfeed_pgc_item_type2;
            }
            else if(slideNumber == 3){
                return R.layout.rozfeed_pgc_item_type3;
            }
            else if(slideNumber == 4){
                return R.layout.rozfeed_pgc_item_type4;
            }
            else if(slideNumber >= 5){
                return R.layout.rozfeed_pgc_item_type5;
            }
            else {
                return R.layout.rozfeed_pgc_item_empty;
            }
        }
        else{
            return R.layout.rozfeed_pgc_item_empty;
        }
    }

    /**
     * Unknown ids, including the empty layout, fall through to EmptyViewHolder. Any new layout
     * returned by getDataViewType needs a branch here, or bindItem's casts will not match the
     * holder.
     */
    public BaseViewHolder buildViewHolder(View view, int viewType) {
        if (viewType == R.layout.rozfeed_pgc_item_type1) {
            return new SingleCoverViewHolder(view);
        }
        else if (viewType == R.layout.rozfeed_pgc_item_type2) {
            return new TwoCoverViewHolder(view);
        }
        else if (viewType == R.layout.rozfeed_pgc_item_type3) {
            return new ThreeCoverViewHolder(view);
        }
        else if (viewType == R.layout.rozfeed_pgc_item_type4) {
            return new FourCoverViewHolder(view);
        }
        else if (viewType == R.layout.rozfeed_pgc_item_type5) {
            return new FiveCoverViewHolder(view);
        }
        else if (viewType == R.layout.rozfeed_item_last_read) {
            return new LastReadViewHolder(view);
        }
        else {
            return new EmptyViewHolder(view);
        }
    }
    @Override
    public void bindData(RecyclerView.ViewHolder holder, NewSDKBean data, int position) {
        // The cast to BaseViewHolder holds because createViewHolder only hands out holders built
        // by buildViewHolder.
        bindItem((BaseViewHolder) holder, (NewSDKBean<Object>) data, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return buildViewHolder(view, viewType);
    }

    /**
     * Holders for the marker and empty rows match no branch here, so nothing is bound to them.
     * Each article branch first stores the bean on the holder so its click handler reports the
     * current item. It then loads the covers inside a try and calls bindArticle outside it, so
     * text fields are bound even when cover loading throws.
     */
    public void bindItem(BaseViewHolder holder, NewSDKBean<Object> data, final int position) {
        if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type1) {
            ((SingleCoverViewHolder) holder).bean = data;
            String imageUrl;
            try{
                imageUrl = data.getCovers().get(0).getUrl();
                // request the resized variant: the 4 chars before the extension become "-<size>"
                int lastDotIndex = imageUrl.lastIndexOf(".");
                // For example, "…/photo-720.jpg" has its last dot before "jpg". Cutting 4 chars
                // before it drops "-720", which gives "…/photo-360.jpg". A URL with no dot, or a
                // dot within its first 4 chars, makes substring throw, and the catch below handles
                // it.
                imageUrl = imageUrl.substring(0,lastDotIndex - 4) + "-" + "360" + imageUrl.substring(lastDotIndex);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl, ((SingleCoverViewHolder)holder).cover1, R.color.grey_e3);
            }catch (Exception e){
                e.printStackTrace();
            }
            bindArticle((ArticleViewHolder) holder,data);
        }
        else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type2) {
            ((TwoCoverViewHolder) holder).bean = data;
            String imageUrl1,imageUrl2;
            try{
                imageUrl1 = data.getCovers().get(0).getUrl();
                int lastDotIndex = imageUrl1.lastIndexOf(".");
                // Both covers use the 290 variant. Both URLs are rewritten before either load
                // starts, so a failure on the second URL leaves both images unloaded.
                imageUrl1 = imageUrl1.substring(0,lastDotIndex - 4) + "-" + "290" + imageUrl1.substring(lastDotIndex);

                imageUrl2 = data.getCovers().get(1).getUrl();
                lastDotIndex = imageUrl2.lastIndexOf(".");
                imageUrl2 = imageUrl2.substring(0,lastDotIndex - 4) + "-" + "290" + imageUrl2.substring(lastDotIndex);

                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl1, ((TwoCoverViewHolder)holder).cover1, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl2, ((TwoCoverViewHolder)holder).cover2, R.color.grey_e3);
            }catch (Exception e){
                e.printStackTrace();
            }
            bindArticle((ArticleViewHolder) holder,data);
        }
        else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type3) {
            ((ThreeCoverViewHolder) holder).bean = data;
            String imageUrl1,imageUrl2,imageUrl3;
            try{
                imageUrl1 = data.getCovers().get(0).getUrl();
                int lastDotIndex = imageUrl1.lastIndexOf(".");
                // The first cover asks for the 400 variant and the other two for 216, matching a
                // layout with one larger lead image.
                imageUrl1 = imageUrl1.substring(0,lastDotIndex - 4) + "-" + "400" + imageUrl1.substring(lastDotIndex);

                imageUrl2 = data.getCovers().get(1).getUrl();
                lastDotIndex = imageUrl2.lastIndexOf(".");
                imageUrl2 = imageUrl2.substring(0,lastDotIndex - 4) + "-" + "216" + imageUrl2.substring(lastDotIndex);

                imageUrl3 = data.getCovers().get(2).getUrl();
                lastDotIndex = imageUrl3.lastIndexOf(".");
                imageUrl3 = imageUrl3.substring(0,lastDotIndex - 4) + "-" + "216" + imageUrl3.substring(lastDotIndex);

                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl1, ((ThreeCoverViewHolder)holder).cover1, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl2, ((ThreeCoverViewHolder)holder).cover2, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl3, ((ThreeCoverViewHolder)holder).cover3, R.color.grey_e3);
            }catch (Exception e){
                e.printStackTrace();
            }

            bindArticle((ArticleViewHolder) holder,data);
        }
        else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type4) {
            ((FourCoverViewHolder) holder).bean = data;
            String imageUrl1;
            String imageUrl4;
            try{
                imageUrl1 = data.getCovers().get(0).getUrl();
                int lastDotIndex = imageUrl1.lastIndexOf(".");
                imageUrl1 = imageUrl1.substring(0,lastDotIndex - 4) + "-" + "216" + imageUrl1.substring(lastDotIndex);

                imageUrl4 = data.getCovers().get(3).getUrl();
                lastDotIndex = imageUrl4.lastIndexOf(".");
                imageUrl4 = imageUrl4.substring(0,lastDotIndex - 4) + "-" + "216" + imageUrl4.substring(lastDotIndex);

                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl1, ((FourCoverViewHolder)holder).cover1, R.color.grey_e3);
                // Covers 2 and 3 are loaded from their URLs as given, while only the first and
                // fourth use the 216 variant built above.
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(data.getCovers().get(1).getUrl(), ((FourCoverViewHolder)holder).cover2, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(data.getCovers().get(2).getUrl(), ((FourCoverViewHolder)holder).cover3, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl4, ((FourCoverViewHolder)holder).cover4, R.color.grey_e3);
            }catch (Exception e){
                e.printStackTrace();
            }

            bindArticle((ArticleViewHolder) holder,data);
        }
        else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type5) {
            ((FiveCoverViewHolder) holder).bean = data;
            String imageUrl1;
            String imageUrl4;
            try{
                imageUrl1 = data.getCovers().get(0).getUrl();
                int lastDotIndex = imageUrl1.lastIndexOf(".");
                imageUrl1 = imageUrl1.substring(0,lastDotIndex - 4) + "-" + "216" + imageUrl1.substring(lastDotIndex);

                imageUrl4 = data.getCovers().get(3).getUrl();
                lastDotIndex = imageUrl4.lastIndexOf(".");
                imageUrl4 = imageUrl4.substring(0,lastDotIndex - 4) + "-" + "216" + imageUrl4.substring(lastDotIndex);

                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl1, ((FiveCoverViewHolder)holder).cover1, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(data.getCovers().get(1).getUrl(), ((FiveCoverViewHolder)holder).cover2, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(data.getCovers().get(2).getUrl(), ((FiveCoverViewHolder)holder).cover3, R.color.grey_e3);
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(imageUrl4, ((FiveCoverViewHolder)holder).cover4, R.color.grey_e3);
                // The fifth cover is loaded from its URL as given. Covers past index 4 exist only
                // when there are more than five and are not loaded.
                ImageLoaderProvider.createImageLoader(fragment).loadImageWithPlaceholder(data.getCovers().get(4).getUrl(), ((FiveCoverViewHolder)holder).cover5, R.color.grey_e3);

            }catch (Exception e){
                e.printStackTrace();
            }

            bindArticle((ArticleViewHolder) holder,data);
        }
    }

    /**
     * Every field is set on both branches because holders are recycled, and a state left over from
     * another item would otherwise show. Assumes getAuthor() is non-null. The title is grey for
     * read items and black_30 otherwise, so a tap that set read keeps the title grey on rebind.
     */
    private void bindArticle(ArticleViewHolder holder, NewSDKBean data){
        holder.titleText.setText(data.getTitle());
        if(data.isRead()){
            holder.titleText.setTextColor(Color.GRAY);
        }
        else{
            holder.titleText.setTextColor(ContextCompat.getColor(context,R.color.black_30));
        }
        holder.timeText.setText(data.getDisplayTime());
        holder.authorText.setText(data.getAuthor().getNickname());
        // A count of 12 gives "12" and a visible icon. A count of 0 gives "" and an INVISIBLE
        // icon, which hides it but keeps its space so the row layout does not shift.
        String commentCount = data.getCommentCount() == 0 ? "" : data.getCommentCount()+"";
        if(TextUtils.isEmpty(commentCount)){
            holder.commentIcon.setVisibility(View.INVISIBLE);
        }else{
            holder.commentIcon.setVisibility(View.VISIBLE);
        }
        holder.commentCountText.setText(commentCount);

        // With no avatar URL the image is GONE, so it takes no space. Otherwise it is made visible
        // again, since a recycled holder may have hidden it.
        if(!TextUtils.isEmpty(data.getAuthor().getAvatar())){
            holder.avatarImage.setVisibility(View.VISIBLE);
            ImageLoaderProvider.createImageLoader(fragment).load(data.getAuthor().getAvatar(),holder.avatarImage);
        }else{
            holder.avatarImage.setVisibility(View.GONE);
        }
    }
    /**
     * Base for all cover holders: it looks up the views every article layout shares and wires
     * their clicks. It is a non-static inner class so handlers can reach the adapter's listener.
     * The bean is replaced on every bind by bindItem, so a tap reports whichever item is bound at
     * that moment.
     */
    class ArticleViewHolder extends BaseViewHolder{
        NewSDKBean bean;
        ViewGroup rootLayout;

        TextView titleText;

        TextView authorText;

        TextView timeText;

        ImageView dislikeButton;

        ImageView avatarImage;

        TextView commentCountText;

        ImageView commentIcon;

        ArticleViewHolder(View itemView) {
            super(itemView);
            rootLayout = (ViewGroup) itemView.findViewById(R.id.lay_root);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            dislikeButton = (ImageView) itemView.findViewById(R.id.iv_dislike);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_item_comment_count);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_item_comment);
            DebouncedClickListener clickListener = new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than at bind time, so it reflects moves since
                    // binding. It can be RecyclerView.NO_POSITION while the holder is being
                    // removed or laid out.
                    int position = getAdapterPosition();
                    switch (v.getId()) {
                        case R.id.iv_dislike:
                            // dislike
                            if (listener != null) {
                                listener.onDislike(v, bean, position);
                            }
                            break;
                        case R.id.lay_root:
                            if (listener != null) {
                                listener.onItemClick(bean, position);
                            }
                            // Greys the title at once and marks the bean read, so a later
                            // bindArticle on this item keeps the grey. This runs whether or not a
                            // listener is set.
                            titleText.setTextColor(Color.GRAY);
                            bean.setRead(true);
                            break;
                    }
                }
            });

            // The same debounced listener serves both views, so the switch on view id tells a row
            // tap from a dislike tap.
            rootLayout.setOnClickListener(clickListener);

            dislikeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Used for non-zero atype and zero-cover items; it binds nothing and shows the layout as
     * inflated.
     */
    private class EmptyViewHolder extends BaseViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

        /**
         * Each cover holder adds ImageViews iv_photo1 to iv_photoN, which its layout must contain,
         * or the fields stay null and loading into them fails inside bindItem's try.
         */
        class SingleCoverViewHolder extends ArticleViewHolder {
            ImageView cover1;
            SingleCoverViewHolder(View itemView) {
                super(itemView);
                cover1 = (ImageView) itemView.findViewById(R.id.iv_photo1);
            }
        }

        class TwoCoverViewHolder extends ArticleViewHolder {
            ImageView cover1;
            ImageView cover2;
            TwoCoverViewHolder(View itemView) {
                super(itemView);
                cover1 = (ImageView) itemView.findViewById(R.id.iv_photo1);
                cover2 = (ImageView) itemView.findViewById(R.id.iv_photo2);
            }
        }

        class ThreeCoverViewHolder extends ArticleViewHolder {
            ImageView cover1;
            ImageView cover2;
            ImageView cover3;
            ThreeCoverViewHolder(View itemView) {
                super(itemView);
                cover1 = (ImageView) itemView.findViewById(R.id.iv_photo1);
                cover2 = (ImageView) itemView.findViewById(R.id.iv_photo2);
                cover3 = (ImageView) itemView.findViewById(R.id.iv_photo3);
            }
        }

        class FourCoverViewHolder extends ArticleViewHolder {
            ImageView cover1;
            ImageView cover2;
            ImageView cover3;
            ImageView cover4;
            FourCoverViewHolder(View itemView) {
                super(itemView);
                cover1 = (ImageView) itemView.findViewById(R.id.iv_photo1);
                cover2 = (ImageView) itemView.findViewById(R.id.iv_photo2);
                cover3 = (ImageView) itemView.findViewById(R.id.iv_photo3);
                cover4 = (ImageView) itemView.findViewById(R.id.iv_photo4);
            }
        }

        class FiveCoverViewHolder extends ArticleViewHolder {
            ImageView cover1;
            ImageView cover2;
            ImageView cover3;
            ImageView cover4;
            ImageView cover5;
            FiveCoverViewHolder(View itemView) {
                super(itemView);
                cover1 = (ImageView) itemView.findViewById(R.id.iv_photo1);
                cover2 = (ImageView) itemView.findViewById(R.id.iv_photo2);
                cover3 = (ImageView) itemView.findViewById(R.id.iv_photo3);
                cover4 = (ImageView) itemView.findViewById(R.id.iv_photo4);
                cover5 = (ImageView) itemView.findViewById(R.id.iv_photo5);
            }
        }

        /**
         * Styled once in its constructor from FeedColors, not on bind. Colors changed after a
         * holder is created only reach holders created later.
         */
        class LastReadViewHolder extends BaseViewHolder{
            FrameLayout lastReadContainer;

            RelativeLayout lastReadLayout;

            TextView lastReadText;

            ImageView refreshIcon;

            LastReadViewHolder(View itemView) {
                super(itemView);
                lastReadContainer = (FrameLayout) itemView.findViewById(R.id.last_read_item);
                lastReadLayout = (RelativeLayout) itemView.findViewById(R.id.rl_last_read);
                lastReadText = (TextView) itemView.findViewById(R.id.last_read_text);
                refreshIcon = (ImageView) itemView.findViewById(R.id.img_refresh);

                // Only when the configured fill differs from the resource default is the
                // background replaced: a 4dp rounded shape with that fill and a 1dp stroke in the
                // accent color. Otherwise the layout's own background stays.
                if (FeedColors.lastReadSolidColor != ContextCompat.getColor(context, R.color.last_read_solid)) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(FeedColors.lastReadSolidColor);
                    gradientDrawable.setCornerRadius(DensityUtils.dp2px(context, 4.0F));
                    gradientDrawable.setStroke(DensityUtils.dp2px(context, 1.0F), FeedColors.accentColor);
                    lastReadLayout.setBackground(gradientDrawable);
                }

                // A non-default accent recolors the marker text and hides the refresh icon. With
                // the default red, both keep their layout values.
                if (FeedColors.accentColor != ContextCompat.getColor(context, R.color.red)) {
                    lastReadText.setTextColor(FeedColors.accentColor);
                    refreshIcon.setVisibility(View.GONE);
                }

                // Debounced so that quick repeated taps on the marker trigger only one call to
                // onRefresh.
                lastReadContainer.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                }));
            }
        }

}
