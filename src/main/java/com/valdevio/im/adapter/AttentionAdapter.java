/*
 * Lists followed organizations, users and products in one list, with a section header wherever the
 * type changes. Each Attention carries only a type string and a relation id. getView asks the
 * loader for that type to fetch the entity against the row view, and the matching listener fills
 * icon, title and subtitle into the holder tagged on that view. Headers come from comparing each
 * item's type with the previous one, so each type gets a single header only when the list is
 * ordered by type.
 */
package com.valdevio.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.ImOrganizationManager;
import com.valdevio.im.dataFramework.manager.VCardProductManager;
import com.valdevio.im.dataFramework.model.Attention;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.ImOrganization;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.list.AttentionList;
import com.valdevio.im.util.CharacterParser;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.dataLoader.DataLoaderManger;
import com.valdevio.im.util.dataLoader.OnLoadListener;
import com.valdevio.im.widget.sideBar.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 关注列表适配器
 */
@SuppressLint("DefaultLocale")
public class AttentionAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Each loader comes from the singleton manager of its entity type.
	 */
	private DataLoaderManger orgManager;// 组织数据加载
	private DataLoaderManger accountManager;// 用户数据加载
	private DataLoaderManger productManager;// 产品数据加载

	private AttentionList list = new AttentionList();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions orgIconOpt;
	private DisplayImageOptions userIconOpt;
	private DisplayImageOptions productIconOpt;

	/**
	 * Each listener casts the entity to its own type and draws on start, on load and on error
	 * whenever the entity and view are non-null. It uses the holder set as the view tag in
	 * getView.
	 */
	private OnLoadListener onProductListener = new OnLoadListener() {
		private void setupHolder(View view, Object data) {

			VCardProduct product = (VCardProduct) data;
			if (product != null && view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				imageLoader.displayImage(product.getIcon(), holder.iv_icon, productIconOpt);
				holder.tv_title.setText(product.getName());
				holder.tv_subTitle.setText(product.getProductDesc());
			}
		}

		@Override
		public void onStart(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onLoaded(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onError(View view, Object entity) {
			setupHolder(view, entity);
		}

	};

	private OnLoadListener onOrgListener = new OnLoadListener() {
		private void setupHolder(View view, Object data) {

			ImOrganization imOrganization = (ImOrganization) data;
			if (imOrganization != null && view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				imageLoader.displayImage(imOrganization.getHead150(), holder.iv_icon, orgIconOpt);
				holder.tv_title.setText(imOrganization.getName());
				holder.tv_subTitle.setText(imOrganization.getSubShowText(context));
			}
		}

		@Override
		public void onStart(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onLoaded(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onError(View view, Object entity) {
			setupHolder(view, entity);
		}

	};

	private OnLoadListener onAccountListener = new OnLoadListener() {
		private void setupHolder(View view, Object data) {

			ImAccount imAccount = (ImAccount) data;
			if (imAccount != null && view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				imageLoader.displayImage(imAccount.getHead150(), holder.iv_icon, userIconOpt);
				holder.tv_title.setText(imAccount.getName());
				holder.tv_subTitle.setText(imAccount.getSubString(context));
			}
		}

		@Override
		public void onStart(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onLoaded(View view, Object entity) {
			setupHolder(view, entity);
		}

		@Override
		public void onError(View view, Object entity) {
			setupHolder(view, entity);
		}

	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public AttentionAdapter(Context context, AttentionList list) {
		this.context = context;
		// Replaces the empty default with the caller's list by reference.
		this.list = list;

		imageLoader = ImageLoader.getInstance();
		orgIconOpt = ImageLoadUtils.getOrgOpt();
		userIconOpt = ImageLoadUtils.getUserOpt();
		productIconOpt = ImageLoadUtils.getPicIconOpt();

		orgManager = ImOrganizationManager.getInstance().getDataLoaderManger();
		accountManager = ImAccountManager.getInstance().getDataLoaderManger();
		productManager = VCardProductManager.getInstance().getDataLoaderManger();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Attention getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateList(AttentionList newList) {
		list = newList;

		// A null list becomes an empty AttentionList, so getCount stays usable.
		if (list == null)
			list = new AttentionList();

		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_item_contact, null);
			holder.iv_icon = (ImageView) view.findViewById(R.id.list_item_icon);
			holder.tv_title = (TextView) view.findViewById(R.id.list_item_title);
			holder.tv_subTitle = (TextView) view.findViewById(R.id.list_item_text);
			holder.tv_letter = (TextView) view.findViewById(R.id.list_item_letter);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Attention attention = list.get(position);
		if (attention != null) {
			// Type strings must match exactly: "Orgian", "User" or "Product"; any other type
			// starts no load.
			if ("Orgian".equals(attention.getType())) {
				orgManager.loadData(view, attention.getRelationId(), onOrgListener);
			} else if ("User".equals(attention.getType())) {
				accountManager.loadData(view, attention.getRelationId(), onAccountListener);
			} else if ("Product".equals(attention.getType())) {
				productManager.loadData(view, attention.getRelationId(), onProductListener);
			}
		}

		Attention item = getItem(position);
		String header = item.getType();// 获取列表标签
		// The first row shows a header whenever its type is non-null.
		if (position == 0) {// 第一项有标签即显示
			if (header == null) { // 标签为null不显示
				holder.tv_letter.setVisibility(View.GONE);
			} else {
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(getHeadText(attention));
			}
		} else {// 2--n项 根据前一项不同之处 显示不同
			// E.g. types User, User, Product: row 0 shows the user header, row 1 hides it, and row
			// 2 shows the product header.
			if (header != null && !header.equals(getItem(position - 1).getType())) {

				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(getHeadText(attention));
			} else {
				holder.tv_letter.setVisibility(View.GONE);
			}
		}
		return view;
	}

	private int getHeadText(Attention item) {
		// Returns a string resource id for setText(int); unknown types map to attention_type_none.
		// It is called only for non-null types, because a switch on a null String throws.
		switch (item.getType()) {
		case "Orgian":
			return R.string.attention_type_org;
		case "User":
			return R.string.attention_type_user;
		case "Product":
			return R.string.attention_type_product;
		default:
			return R.string.attention_type_none;
		}
	}

	private String getSortLetters(String name) {
		// Null names, empty pinyin and first letters missing from SideBar.LETTERS all give "#";
		// otherwise the first pinyin letter is upper-cased, e.g. a name whose pinyin starts with
		// "z" gives "Z".
		if (name == null) {
			return "#";
		}

		// 汉字转换成拼音
		String pingyin = CharacterParser.getInstance().getSelling(name);
		if (pingyin == null || pingyin.isEmpty()) {
			return "#";
		}
		String sortString = pingyin.substring(0, 1);

		if (inArray(sortString)) {
			return sortString.toUpperCase();
		} else {
			return "#";
		}
	}

	private boolean inArray(String str) {
		boolean bResult = false;

		// A linear, case-insensitive search over the side bar letters.
		for (String s : SideBar.LETTERS) {
			if (str.toLowerCase().equals(s.toLowerCase())) {
				bResult = true;
				break;
			}
		}

		return bResult;
	}

	static final class ViewHolder {
		ImageView iv_icon;
		ImageView ck_check;
		TextView tv_title;
		TextView tv_subTitle;
		TextView tv_letter;
	}

}
