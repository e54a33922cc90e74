/*
 * Binds a list of CardItem to image cells in a RecyclerView. Each card's picture is loaded with
 * Picasso from a URL built from a string resource, the card's image name and a language suffix,
 * and the card's own drawable shows until the picture arrives.
 */
package others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmemex.clubsim.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The cards of the CNY picker, each shown by its image on R.string.cny_domain_downloadimage in the
 * app's language (the same file the review shows), with the card's drawable until it has loaded.
 */
public class CardPickerAdapter extends RecyclerView.Adapter<CardPickerAdapter.Holder> {
    private final Context context;
    private final List<CardItem> cards;

    public CardPickerAdapter(Context context, List<CardItem> cards, boolean firstPage) {
        this.context = context;
        this.cards = cards;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Each cell is two thirds of the list's width and the list's full height. For example, a
        // 900 px wide list gives 600 px cells.
        image.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CardItem card = cards.get(position);
        // The context must be a BaseActivity or this cast fails. A language of "en" in any letter
        // case picks the English file; any other language picks the Chinese one.
        String language = ((BaseActivity) context).getLanguage().equalsIgnoreCase("en") ? "_en.png" : "_zh_CN.png";
        Picasso.with(context).load(context.getString(R.string.cny_domain_downloadimage) + card.imageName + language)
                .placeholder(card.drawable).into((ImageView) holder.itemView);
        holder.itemView.setContentDescription(card.description);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
