/*
 * Turns each MenuElement into a drawer row, reusing a recycled row whose tag is a ViewHolder and
 * inflating a new one otherwise. A row with a pregnancy shows a name and description area on a
 * background coloured by cumulative sex. Any other row shows its label on a gray background. A
 * missing children's name is replaced by a localized generic phrase picked by sex and child count.
 * The description is either an in-progress text or a birth message followed by the formatted birth
 * date.
 */
package com.belvivex.android.gravidanza.model.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.List;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;

public class MenuElementAdapter extends ArrayAdapter<MenuElement> {

	public MenuElementAdapter(Context context, int textViewResourceId,
			List<MenuElement> objects) {
		super(context, textViewResourceId, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MenuElement menuElement = getItem(position);
		View newView;

		ViewHolder viewHolder = null;
		// Checking the tag type keeps the cast from throwing when a recycled view was not built by
		// this adapter.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			// With a null parent the inflater drops the root's layout parameters from the XML.
			newView = inflater.inflate(R.layout.item_list_drawer_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) newView.findViewById(R.id.drawerTitle);
			viewHolder.imageView = (ImageView) newView
					.findViewById(R.id.menu_icon_image);
			viewHolder.pregnancy_name = (TextView) newView
					.findViewById(R.id.pregnancy_name);
			viewHolder.pregnancy_description = (TextView) newView
					.findViewById(R.id.pregnancy_description);
			viewHolder.pregnancy_area = (LinearLayout) newView.findViewById(R.id.pregnancy_area);
			viewHolder.position = position;
			viewHolder.row_container = (LinearLayout) newView.findViewById(R.id.row_container);
			newView.setTag(viewHolder);
		} else {
			newView = convertView;
		}

		viewHolder.imageView.setImageResource(menuElement.getIcon_id());
		if (menuElement.pregnancy != null) {
			// A sex of 1 gets the m colour and 2 the f colour. Any other value, unknown included,
			// falls through to the x colour.
			switch (menuElement.pregnancy.getCumulateSex()) {
			case (1):
				viewHolder.row_container.setBackgroundResource(R.color.menu_item_pregnancy_m);
				break;
			case (2):
				viewHolder.row_container.setBackgroundResource(R.color.menu_item_pregnancy_f);
				break;
			default:
				viewHolder.row_container.setBackgroundResource(R.color.menu_item_pregnancy_x);
			}
			String name=menuElement.pregnancy.getCumulateChildrenNames();
			if (name==null || name.length()<1){
				// If getChildNum throws, for example when unboxing null, child_num stays 0 and the
				// singular phrase is used.
				int child_num = 0;
				try {
					child_num = menuElement.pregnancy
							.getChildNum();
				} catch (Exception e) { }
				
				// Female sex picks the feminine phrases and any other sex the masculine ones. A
				// count below 2 gives the singular form, so 1 child gives il_tuo_bambino and 3
				// give i_tuoi_bambini.
				if (menuElement.pregnancy.getCumulateSex()==PregnancyChildren.SEX_FEMALE){
					if (child_num<2){
						name=getContext().getResources().getString(R.string.la_tua_bambina);

					} else {
						name=getContext().getResources().getString(R.string.le_tue_bambine);
					}
				} else {
					if (child_num<2){
						name=getContext().getResources().getString(R.string.il_tuo_bambino);

					} else {
						name=getContext().getResources().getString(R.string.i_tuoi_bambini);
					}					
				}
			}
			// Both branches set both visibilities and the background, so a reused row that changes
			// kind is fully reset.
			viewHolder.pregnancy_area.setVisibility(View.VISIBLE);
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.pregnancy_name.setText(name);
			// A birth date that is null or below 1 means the pregnancy is still ongoing.
			if (menuElement.pregnancy.getBirthDate()==null || menuElement.pregnancy.getBirthDate()<1){
				viewHolder.pregnancy_description.setText(getContext().getResources().getString(R.string.gravidanza_in_corso));
			} else {
				// Index into menu_pregnancy_message: 0 for a single non-female child, 1 for a
				// single female, 2 for plural non-female, 3 for plural female. For example, twins
				// of SEX_FEMALE give index 3.
				String dataNascita = 
						menuElement.pregnancy.getCumulateSex()==PregnancyChildren.SEX_FEMALE?(menuElement.pregnancy.getChildNum().intValue()<2? getContext().getResources().getStringArray(R.array.menu_pregnancy_message)[1]:getContext().getResources().getStringArray(R.array.menu_pregnancy_message)[3]):(menuElement.pregnancy.getChildNum().intValue()<2? getContext().getResources().getStringArray(R.array.menu_pregnancy_message)[0]:getContext().getResources().getStringArray(R.array.menu_pregnancy_message)[2]);
				
				// The timestamp is turned into a Date and then into text with
				// DateHelper.ITALIAN_DATEFORMAT, then joined to the message with a space.
				dataNascita += " "
						+ DateHelper.date2TexualDate(
								DateHelper.timestamp2Date(menuElement.pregnancy.getBirthDate()), DateHelper.ITALIAN_DATEFORMAT);
				viewHolder.pregnancy_description.setText(dataNascita);
			}

		} else {
			viewHolder.title.setText(menuElement.getLabel());
			viewHolder.pregnancy_area.setVisibility(View.GONE);
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.row_container.setBackgroundResource(R.color.mouse_gray);
		}
		return newView;
	}

	/**
	 * Keeps the child views so findViewById runs only once, when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView pregnancy_name;
		TextView pregnancy_description;
		LinearLayout pregnancy_area;
		LinearLayout row_container;
		int position;
	}

}
