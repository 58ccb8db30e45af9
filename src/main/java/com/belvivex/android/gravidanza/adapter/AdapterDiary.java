/*
 * Renders Article rows for the diary list, using a view holder so that recycled rows skip the
 * findViewById calls. Each row shows the title, a week label when the week is positive, the text
 * rendered from HTML, and an image loaded by Picasso when the image string has at least two
 * characters. The constructor sizes a bitmap LruCache to an eighth of the app's memory class,
 * measured in bytes. The nested ViewPagerAdapter's pages all show the same drawable, and its page
 * count is the length of its int array.
 */
package com.belvivex.android.gravidanza.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.db.vo.Article;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import view.MyScrollView;

public class AdapterDiary extends ArrayAdapter<Article> implements View.OnClickListener {


	private LayoutInflater inflater;
	private Context context;
	private int resource;
	MyScrollView scroll;
	ImageView arrow;
	int widthItem;
	SharedPreferences prefs;
	/**
	 * Holds the title's Y position at the moment a row is inflated, keyed by row position;
	 * recycled rows add no entry.
	 */
	public Map<Integer, Float> positions = new HashMap<Integer, Float>(); 
	private LruCache<String, Bitmap> mMemoryCache;
	public AdapterDiary(Context ctx, int resourceId,
			List<Article> objects) {
		super(ctx, resourceId, objects);

		resource = resourceId;
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		final int memClass = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		// Each bitmap costs rowBytes times height; a 100x100 ARGB_8888 bitmap costs 400*100 =
		// 40,000 bytes of the budget.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number of items.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// If getItem throws, the row is bound to a fresh, empty Article instead.
		Article item_article = new Article();
		try {
			item_article = getItem(position);
		} catch (Exception e) {
		}

		ViewHolder holder = null;

		// Inflates only when no recycled view is offered; the holder stored in the tag then serves
		// every later reuse of that view.
		if (convertView == null) {
			view = (RelativeLayout) inflater
					.inflate(resource, null);
			holder = new ViewHolder();

			holder.textViewTitle = (TextView) view
					.findViewById(R.id.textViewTitle);
			holder.textViewData = (TextView) view
					.findViewById(R.id.textViewData);



			holder.textViewDescr = (TextView) view
					.findViewById(R.id.textViewDescr);

			holder.imageButtonEllisse = (ImageButton) view.findViewById(R.id.imageButtonEllisse);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(holder);

			positions.put(position, holder.textViewTitle.getY());


		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.textViewTitle.setText(item_article.getTitolo());

		String textCurrentWeek = "";
		// For example, week 12 gives "12° " followed by the week string; a null or zero week
		// leaves the label empty.
		if (item_article.getSettimana() != null && item_article.getSettimana().intValue() > 0)
			textCurrentWeek = item_article.getSettimana() + "° " + context.getResources().getString(R.string.week);

		// Strings shorter than two characters count as no image, and the view is hidden.
		if (item_article.getImmagine() != null && item_article.getImmagine().length() >= 2) {
			// a recycled row may have hidden the image
			holder.imageView.setVisibility(View.VISIBLE);
			Picasso.with(context).load(item_article.getImmagine()).into(holder.imageView);
		} else
			holder.imageView.setVisibility(View.GONE);

		holder.textViewData.setText(textCurrentWeek);
		holder.textViewDescr.setText(Html.fromHtml(item_article.getTesto()));



		List<Integer> images_res = new ArrayList<>();
		List<String> images_url = new ArrayList<>();
		// Four entries give the pager four pages, because getCount returns the array's length.
		int _array[] = {1, 2, 3, 4};
		ViewPagerAdapter adapter = new ViewPagerAdapter(context, null, null, null, _array);

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 2);

		return view;

	}

	class ViewHolder {
		TextView textViewTitle;
		TextView textViewData;
		ImageButton imageButtonEllisse;
		TextView textViewDescr;
		ImageView imageView;
	}

	public  class ViewPagerAdapter extends PagerAdapter {
		// Declare Variables
		Context	context;
		String[] rank;
		String[] country;
		String[] population;
		int[] flag;
		LayoutInflater inflater;
		String urlImage;

		public ViewPagerAdapter(Context context, String[] rank, String[] country, String[] population,
				int[] flag) {
			this.context = context;
			this.rank = rank;
			this.country = country;
			this.population = population;
			this.flag = flag;
		}

		@Override
		public int getCount() {
			// The page count comes only from the int array; a null array makes this throw
			// NullPointerException.
			return flag.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Compares by identity, because instantiateItem returns the page view itself as the
			// key; the cast needs the page layout's root to be a RelativeLayout.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Declare Variables
			ImageView imgflag;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.item_diary_image,
					container, false);

			imgflag = (ImageView) itemView.findViewById(R.id.imageView);
			
			// Every page shows the same drawable, whatever its position.
			imgflag.setImageResource(R.drawable.pancione);

			ViewPager vp = (ViewPager) container;

			// The page must be added to the pager here, and destroyItem removes the same view when
			// the page leaves.
			vp.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Remove the page view from the ViewPager
			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}

	@Override
	public void onClick(View v) {

	}

}
