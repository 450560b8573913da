/*
 * Shows a person's business card, read from a VCard's card info: avatar, name, sex icon, job, up
 * to four contact lines and a relationship tag. The constructors inflate the card layout into this
 * view and cache its children. setData then fills those views, and can be called again to refill
 * the same views. Taps on the avatar and the QR-code view read the account stored by the last
 * setData call, so they do nothing until a non-null account has been set.
 */
package com.valdevio.im.widget.persionalItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.util.ImageLoadUtils;
import com.valdevio.im.util.LinkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CardBlock extends RelativeLayout {

    private ImageView iv_icon;
    private ImageView iv_sex;
    private TextView tv_name;
    private TextView tv_industry;
    private TextView tv_relationship;
    private View v_qrcode;
    /**
     * Four text slots that setData fills in order; the order of this list decides which field
     * lands in which slot.
     */
    private List<TextView> cardTexts;
    /**
     * Display options for the avatar, fetched once in init and reused on every setData call.
     */
    private DisplayImageOptions userIconOpt;

    private ImAccount account;
    private VCard vCard;

    public CardBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CardBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CardBlock(Context context) {
        super(context);
        init(null);
    }


    /**
     * All three constructors share this; attributeSet is not read. Inflating with attach set to
     * true makes this RelativeLayout the parent of the inflated views, so the findViewById lookups
     * below search those children.
     */
    private void init(AttributeSet attributeSet) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_persion_item_card, this, true);
        userIconOpt = ImageLoadUtils.getUserOpt();

        iv_icon = (ImageView) findViewById(R.id.card_icon);
        iv_sex = (ImageView) findViewById(R.id.card_sex);

        tv_name = (TextView) findViewById(R.id.card_name);
        tv_industry = (TextView) findViewById(R.id.card_industry);
        tv_relationship = (TextView) findViewById(R.id.card_relationship);

        v_qrcode = findViewById(R.id.card_qrcode);
        cardTexts = new ArrayList<>();
        cardTexts.add((TextView) findViewById(R.id.card_text1));
        cardTexts.add((TextView) findViewById(R.id.card_text2));
        cardTexts.add((TextView) findViewById(R.id.card_text3));
        cardTexts.add((TextView) findViewById(R.id.card_text4));

        // Both listeners read the account field when tapped, not when registered, so they follow
        // later setData calls.
        v_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    LinkUtils.openAccountQrcode(getContext(), account.getVoip());
                }
            }
        });
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    LinkUtils.openPicture(getContext(), account.getHeadUrl(), null);
                }
            }
        });

    }

    public void setData(VCard vCard, ImAccount account) {
        // Both fields are stored before the null check, so a null account also turns off the
        // avatar and QR-code taps, while the views keep their old contents.
        this.vCard = vCard;
        this.account = account;


        if (vCard == null || account == null) {
            return;
        }
        // The avatar image comes from the card info's head value, while a tap on the avatar opens
        // the account's head URL instead.
        ImageLoader.getInstance().displayImage(this.vCard.getCardInfo().getHead(), iv_icon, userIconOpt);

        // The English name is appended only when the main name is non-empty, after one space: name
        // "Li" and English name "Lei" give "Li Lei", while an empty name leaves the text empty.
        StringBuilder sb = new StringBuilder();
        sb.append(vCard.getCardInfo().getName());
        if (sb.length() > 0) {
            sb.append(" ").append(vCard.getCardInfo().getEname());
        }
        tv_name.setText(sb.toString());

        iv_sex.setVisibility(View.VISIBLE);
        ImageLoadUtils.setSexIcon(getContext(), iv_sex, vCard.getCardInfo().getSex());

        tv_industry.setText(vCard.getCardInfo().getJob());

        // index is the next free slot. Each non-empty field takes one slot and moves index on, in
        // the order company, English company name, mobile, email. With only a company name and an
        // email, they land in slots 0 and 1, and slots 2 and 3 are cleared below.
        int index = 0;
        if (vCard.getCardInfo().getCompanyName() != null && !vCard.getCardInfo().getCompanyName().isEmpty()) {
            cardTexts.get(index).setVisibility(View.VISIBLE);
            cardTexts.get(index).setText(vCard.getCardInfo().getCompanyName());
            index++;
        }
        if (vCard.getCardInfo().getCompanyEname() != null && !vCard.getCardInfo().getCompanyEname().isEmpty()) {
            cardTexts.get(index).setVisibility(View.VISIBLE);
            cardTexts.get(index).setText(vCard.getCardInfo().getCompanyEname());
            index++;
        }
        if (vCard.getCardInfo().getMobile() != null && !vCard.getCardInfo().getMobile().isEmpty()) {
            cardTexts.get(index).setVisibility(View.VISIBLE);
            cardTexts.get(index).setText(vCard.getCardInfo().getMobile());
            index++;
        }
        if (vCard.getCardInfo().getEmail() != null && !vCard.getCardInfo().getEmail().isEmpty()) {
            cardTexts.get(index).setVisibility(View.VISIBLE);
            cardTexts.get(index).setText(vCard.getCardInfo().getEmail());
            index++;
        }
        // Unused slots only get empty text and their visibility is left unchanged, so a slot made
        // visible by an earlier call stays visible but blank.
        for (int i = index; i < cardTexts.size(); i++) {
            cardTexts.get(i).setText("");
        }


        // Organization and organization alliance share one background and text colour and differ
        // only in label. Any other level hides the tag with INVISIBLE, which, unlike GONE, keeps
        // its space in the layout.
        switch (vCard.getLevel()) {
            case VCard.LEVEL_FRIEND:
                tv_relationship.setVisibility(View.VISIBLE);
                tv_relationship.setText(R.string.vcard_relationship_friend);
                tv_relationship.setBackgroundResource(R.drawable.bg_mark_friend);
                tv_relationship.setTextColor(getResources().getColor(R.color.mark_friend));
                break;
            case VCard.LEVEL_ORG:
                tv_relationship.setVisibility(View.VISIBLE);
                tv_relationship.setText(R.string.vcard_relationship_org);
                tv_relationship.setBackgroundResource(R.drawable.bg_mark_org2);
                tv_relationship.setTextColor(getResources().getColor(R.color.mark_org));
                break;
            case VCard.LEVEL_STRANGER:
                tv_relationship.setVisibility(View.VISIBLE);
                tv_relationship.setText(R.string.vcard_relationship_stranger);
                tv_relationship.setBackgroundResource(R.drawable.bg_mark_stranger2);
                tv_relationship.setTextColor(getResources().getColor(R.color.mark_stranger));
                break;
            case VCard.LEVEL_ORG_ALLIANCE:
                tv_relationship.setVisibility(View.VISIBLE);
                tv_relationship.setText(R.string.vcard_relationship_org_alliance);
                tv_relationship.setBackgroundResource(R.drawable.bg_mark_org2);
                tv_relationship.setTextColor(getResources().getColor(R.color.mark_org));
                break;
            default:
                tv_relationship.setVisibility(View.INVISIBLE);
                break;
        }


    }
}
