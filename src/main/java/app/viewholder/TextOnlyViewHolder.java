/*
 * News row holder adding nothing beyond the inherited news item fields.
 */
package app.viewholder;

import android.view.View;

public class TextOnlyViewHolder extends NewsItemViewHolder{
    public TextOnlyViewHolder(View view){
        super(view);
    }
}
