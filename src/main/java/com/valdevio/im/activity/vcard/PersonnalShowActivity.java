/*
 * Shows one account's business card (personal, company, sales, contact, profession, organization
 * and philanthropy sections) and the actions that fit the viewer's relation to that account.
 * initData reads the intent, wires the section views and decides whether the target is the viewer,
 * a friend or a stranger. It then starts two independent loads: an attention check through
 * LoadAttention, and a card load that reads the local copy first and then refreshes it from the
 * service. Both loads write shared fields (targetAccount, vCard, attention) and end in setupShow
 * or setupMenu, which rebuild the screen and the bottom bar and top-bar buttons from those fields.
 * Menu keys flow back through menuAction, and edit or friend-handling screens return through
 * onActivityResult.
 */
package com.valdevio.im.activity.vcard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valdevio.im.R;
import com.valdevio.im.activity.ImActivityWidthTopBase;
import com.valdevio.im.activity.account.AccountCardMoreActivity;
import com.valdevio.im.activity.account.AddFriendHandleActivity;
import com.valdevio.im.dataFramework.manager.AttentionManager;
import com.valdevio.im.dataFramework.manager.ImAccountManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.ImAccount;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dialog.popMenu.PopMenuItem;
import com.valdevio.im.util.LinkUtils;
import com.valdevio.im.util.UrlLinkManager;
import com.valdevio.im.util.share.ShareEntity;
import com.valdevio.im.util.share.ShareUtil;
import com.valdevio.im.widget.buttonBar.BottomBar;
import com.valdevio.im.widget.persionalItem.CardBlock;
import com.valdevio.im.widget.persionalItem.CompanyBlock;
import com.valdevio.im.widget.persionalItem.ContactBlock;
import com.valdevio.im.widget.persionalItem.OrganizationBlock;
import com.valdevio.im.widget.persionalItem.PersionBlock;
import com.valdevio.im.widget.persionalItem.PhilanthropyBlock;
import com.valdevio.im.widget.persionalItem.ProfessionBlock;
import com.valdevio.im.widget.persionalItem.SaleBlock;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

import rx.functions.Action1;

public class PersonnalShowActivity extends ImActivityWidthTopBase implements View.OnClickListener
{
    /**
     * Display modes read from PARAME_KEY_MODE. MODE_EDIT turns on edit controls in six of the
     * blocks, and MODE_FROM_ADD_FRIEND makes a stranger's bottom bar offer pass, reject and
     * ignore.
     */
    public static final int MODE_SHOW = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_FROM_ADD_FRIEND = 2;

    /**
     * TYPE_SERVICE changes how calling works (it uses waiterTel instead of the card's mobile) and
     * gives a fixed chat and call bottom bar.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SERVICE = 1;

    /**
     * Action codes handled by doInBackground and onPostExecute. A disk load always chains into a
     * service load.
     */
    public static final int ACTION_LOAD_DISK = 0;
    public static final int ACTION_LOAD_SERVICE = 1;

    /**
     * Intent extra keys. The account extra is optional: without it, the voip extra alone
     * identifies the target.
     */
    public static final String PARAME_KEY_MODE = "mode";
    public static final String PARAME_KEY_TYPE = "type";
    public static final String PARAME_KEY_WAITERTEL = "waiterTel";

    public static final String PARAME_KEY_ACCOUNT = "account";
    public static final String PARAME_KEY_ADDTYPE = "addType";
    public static final String PARAME_KEY_KEYID = "keyid";
    public static final String PARAME_KEY_VOIP = "voip";
    public static final String PARAME_KEY_MESSAGE = "message";
    /**
     * Extra key placed in the result when a friend-handling screen reports success, so the caller
     * learns which account was handled.
     */
    public static final String RESULE_VOIP = "voip";

    public static final int REQUERY_KEY_COMPANY = 1000;
    public static final int REQUERY_KEY_PERSION = 1001;
    public static final int REQUERY_KEY_SALE = 1002;
    public static final int REQUERY_KEY_PROFESSION = 1003;
    /**
     * Request code shared by all the section edit screens. Any successful edit triggers a fresh
     * service load, whichever section was edited.
     */
    public static final int REQUERY_KEY_EDIT = 1200;

    /**
     * Relation of the viewer to the target, set once in initData. ActionTask changes it to FRIEND
     * after a request is passed.
     */
    public static final int ACCOUNT_TYPE_STRANGER = 0;
    public static final int ACCOUNT_TYPE_FRIEND = 1;
    public static final int ACCOUNT_TYPE_MIME = 2;

    /**
     * Keys carried by PopMenuItem entries and handed back to menuAction by both the bottom bar and
     * the top bar.
     */
    private static final int MENU_KEY_CHAT = 10;
    private static final int MENU_KEY_CALL = 20;
    private static final int MENU_KEY_ADDFRIEND_PASS = 30;
    private static final int MENU_KEY_ADDFRIEND_REJECT = 40;
    private static final int MENU_KEY_ADDFRIEND_IGNORE = 50;
    private static final int MENU_KEY_ADDFRIEND = 60;
    private static final int MENU_KEY_ATT = 70;
    private static final int MENU_KEY_ATT_CANCEL = 80;
    private static final int MENU_KEY_SHARE = 90;

    /**
     * Request code for AddFriendHandleActivity, used for both rejecting a request and sending a
     * new one.
     */
    private static final int REQUEST_KEY_HANDLE = 10000;

    private CardBlock cardBlock;
    private CompanyBlock companyBlock;
    private SaleBlock saleBlock;
    private ContactBlock contactBlock;
    private ProfessionBlock professionBlock;
    private OrganizationBlock organizationBlock;
    private BottomBar bottomBar;
    private PersionBlock persionBlock;
    private PhilanthropyBlock philanthropyBlock;

    /**
     * Replaced in the background by disk or service loads, so code on the UI thread must read it
     * through the field and not keep an older reference.
     */
    private ImAccount targetAccount;
    /**
     * Starts as a placeholder flagged as an empty item, so setupShow does nothing until a load
     * supplies a real card.
     */
    private VCard vCard;

    private VCardManager vCardManager;
    private ImAccountManager accountManager;

    /**
     * Holds one of the ACCOUNT_TYPE_* values and decides, with type and mode, which buttons
     * setupMenu builds.
     */
    private int accountType;

    private int mode = MODE_SHOW;
    private int type = TYPE_NORMAL;
    private String addType;
    private String keyid;
    private String message;

    private String waiterTel;
    /**
     * When false, onPreExecute skips the base class's pre-execute step. This lets the follow-up
     * service refresh run without a new wait indicator.
     */
    private boolean showWait = true;
    /**
     * Whether the viewer follows the target. Set by LoadAttention and flipped by attention() after
     * a successful change. It selects the follow or unfollow button.
     */
    private boolean attention = false;

    private boolean isFriend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnal_show);
        initData();
    }

    /**
     * Reads every intent extra before touching views, because the placeholder account and mode are
     * needed to set up the blocks. The order at the end matters: accountType must be set before
     * either load finishes, since both can call setupMenu.
     */
    public void initData()
    {
        this.type = this.getIntent().getIntExtra(PARAME_KEY_TYPE, TYPE_NORMAL);
        this.waiterTel = this.getIntent().getStringExtra(PARAME_KEY_WAITERTEL);

        this.accountManager = ImAccountManager.getInstance();
        this.vCardManager = VCardManager.getInstance();

        Intent intent = this.getIntent();

        targetAccount = (ImAccount) intent.getSerializableExtra(PARAME_KEY_ACCOUNT);
        // With no serialized account, a placeholder is built from the voip extra and marked empty.
        // The disk load later swaps it for the stored account.
        if (targetAccount == null)
        {
            String voip = intent.getStringExtra(PARAME_KEY_VOIP);
            targetAccount = new ImAccount(voip);
            targetAccount.setEmpty(true);
        }

        this.mode = intent.getIntExtra(PARAME_KEY_MODE, MODE_SHOW);
        message = intent.getStringExtra(PARAME_KEY_MESSAGE);
        addType = intent.getStringExtra(PARAME_KEY_ADDTYPE);
        keyid = intent.getStringExtra(PARAME_KEY_KEYID);

        // Placeholder card. Its empty-item flag keeps setupShow from drawing until a load returns
        // real data.
        vCard = new VCard();
        vCard.setEmptyItem(true);

        this.bottomBar = (BottomBar) findViewById(R.id.bottombar);
        bottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener()
        {
            @Override
            public void onButtonClick(int key)
            {
                menuAction(key);
            }
        });

        cardBlock = (CardBlock) findViewById(R.id.block_card);

        companyBlock = (CompanyBlock) findViewById(R.id.block_company);
        saleBlock = (SaleBlock) findViewById(R.id.block_sale);
        professionBlock = (ProfessionBlock) findViewById(R.id.block_profession);
        contactBlock = (ContactBlock) findViewById(R.id.block_contact);
        organizationBlock = (OrganizationBlock) findViewById(R.id.block_organization);
        persionBlock = (PersionBlock) findViewById(R.id.block_persion);
        philanthropyBlock = (PhilanthropyBlock) findViewById(R.id.block_philanthropy);

        // All sections except the top card start hidden.
        companyBlock.setVisibility(View.GONE);
        saleBlock.setVisibility(View.GONE);
        professionBlock.setVisibility(View.GONE);
        contactBlock.setVisibility(View.GONE);
        organizationBlock.setVisibility(View.GONE);
        persionBlock.setVisibility(View.GONE);
        philanthropyBlock.setVisibility(View.GONE);

        // Only these six blocks receive showEdit. The card block and philanthropy block are left
        // alone.
        if(mode == MODE_EDIT)
        {
            companyBlock.showEdit(true);
            saleBlock.showEdit(true);
            contactBlock.showEdit(true);
            organizationBlock.showEdit(true);
            professionBlock.showEdit(true);
            persionBlock.showEdit(true);

        }
        // The edit listeners are registered in every mode. Each one sends the slice of vCard its
        // editor needs and uses REQUERY_KEY_EDIT, so a confirmed edit reloads the whole card from
        // the service.
        persionBlock.setOnEditListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent tIntent = new Intent(PersonnalShowActivity.this, VCardBaseEditBlockActivity.class);
                tIntent.putExtra("item", vCard);
                startActivityForResult(tIntent, REQUERY_KEY_EDIT);
            }
        });

        saleBlock.setOnEditListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent tIntent = new Intent(PersonnalShowActivity.this, SaleEditBlockActivity.class);
                // The sales editor receives three separate lists (business, demand, product),
                // matching the three lists saleBlock is filled with in setupShow.
                tIntent.putExtra("salelist", vCard.getBusinessList());
                tIntent.putExtra("demandlist", vCard.getDemandList());
                tIntent.putExtra("productlist", vCard.getProductList());
                startActivityForResult(tIntent, REQUERY_KEY_EDIT);
            }
        });
        companyBlock.setOnEditListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent tIntent = new Intent(PersonnalShowActivity.this, CompanyEditBlockActivity.class);
                tIntent.putExtra("list", vCard.getEnterpriseList());
                startActivityForResult(tIntent, REQUERY_KEY_EDIT);
            }
        });


        contactBlock.setOnEditListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent tIntent = new Intent(PersonnalShowActivity.this, VcardContactsEditManagerActivity.class);
                tIntent.putExtra("list", vCard.getContactList());
                startActivityForResult(tIntent, REQUERY_KEY_EDIT);
            }
        });

        professionBlock.setOnEditListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent tIntent = new Intent(PersonnalShowActivity.this, EduEditBlockActivity.class);
                tIntent.putExtra("item", vCard);
                startActivityForResult(tIntent, REQUERY_KEY_EDIT);
            }
        });

        // Comparison is by voip id. The viewer's own card is recognised first, so it is never
        // classed as friend or stranger.
        if (getImApplication().getCurrentAccountId().equals(targetAccount.getVoip()))
        {
            this.accountType = ACCOUNT_TYPE_MIME;
        } else
        {
            if (accountManager.checkFriend(targetAccount.getVoip()))
            {
                this.accountType = ACCOUNT_TYPE_FRIEND;
                this.isFriend = true;
            } else
            {
                this.accountType = ACCOUNT_TYPE_STRANGER;
            }
        }

        // Kept hidden until setupMenu has buttons to show, which happens only after the attention
        // check or a successful card load.
        bottomBar.setVisibility(View.GONE);

        // The attention check runs in parallel with the card load. Whichever finishes later
        // decides the final menu, because both rebuild it from the current fields.
        new LoadAttention().execute();

        loadAccount();
    }


    /**
     * Starts the disk-then-service chain with the wait indicator enabled.
     */
    private void loadAccount()
    {
        showWait = true;
        asyncWork(ACTION_LOAD_DISK);
    }

    @Override
    public void onTopbarMenuItemClick(int key)
    {
        menuAction(key);
    }

    /**
     * Shared handler for bottom-bar and top-bar buttons. Each case uses the current targetAccount
     * and vCard, so results depend on the loads that have finished by the time of the click.
     */
    private void menuAction(int key)
    {
        switch (key)
        {
            case MENU_KEY_CHAT:
                // Chat opens with the voip account value, and this screen is closed so the chat
                // replaces it.
                LinkUtils.openAccountChat(this, targetAccount.getVoipAccount());
                this.finish();
                break;
            case MENU_KEY_CALL:
                // A normal account can be called only when its card allows calls and holds a
                // mobile number. For example, allowCall true with an empty mobile shows the
                // empty-number toast instead of dialing. A service account instead dials the
                // waiterTel extra.
                if (type == TYPE_NORMAL)
                {
                    if (vCard.isAllowCall())
                    {
                        if (TextUtils.isEmpty(vCard.getCardInfo().getMobile()))
                        {
                            showToast(R.string.tips_call_tel_empty);
                        } else
                        {
                            LinkUtils.openCall(this, vCard.getCardInfo().getMobile());
                        }
                    } else
                    {
                        showToast(R.string.tips_cannot_call);
                    }
                } else
                {
                    if (waiterTel == null || waiterTel.isEmpty())
                    {
                        showAlert(R.string.tips_org_service_waiter_tel_empty);
                    } else
                    {
                        LinkUtils.openCall(this, waiterTel);
                    }
                }

                break;
            case MENU_KEY_ADDFRIEND_PASS:
                // Pass and ignore are handled here through ActionTask, without leaving the screen.
                new ActionTask(ActionTask.ACTION_PASS).execute();
                break;
            case MENU_KEY_ADDFRIEND_REJECT:
            {
                // MODE_REJECT opens the handle screen for rejecting a pending request identified
                // by keyid. MODE_ADD below sends a new request with addType.
                Intent intent = new Intent(PersonnalShowActivity.this, AddFriendHandleActivity.class);
                intent.putExtra("account", this.targetAccount);
                intent.putExtra("mode", AddFriendHandleActivity.MODE_REJECT);
                intent.putExtra("keyid", keyid);
                startActivityForResult(intent, REQUEST_KEY_HANDLE);
                break;
            }
            case MENU_KEY_ADDFRIEND_IGNORE:
                new ActionTask(ActionTask.ACTION_IGNORE).execute();
                break;
            case MENU_KEY_ADDFRIEND:
                // The card's join flag is checked before opening the request screen. If it is
                // false, only an alert is shown.
                if(vCard.checkIsAllowJoin())
                {
                    Intent intent = new Intent(PersonnalShowActivity.this, AddFriendHandleActivity.class);
                    intent.putExtra("account", this.targetAccount);
                    intent.putExtra("mode", AddFriendHandleActivity.MODE_ADD);
                    intent.putExtra("addType", addType);
                    startActivityForResult(intent, REQUEST_KEY_HANDLE);
                }
                else
                {
                    showAlert(R.string.tips_cannot_add_friend);
                }
                break;
            // Both keys go to attention(), which decides the direction from the attention field
            // and not from the key pressed.
            case MENU_KEY_ATT:
                attention();
                break;
            case MENU_KEY_ATT_CANCEL:
                attention();
                break;
            case MENU_KEY_SHARE:

                // The share link is built from the target's key id and the viewer's account id.
                // When the target has no icon, a bundled default image is used instead of an image
                // URL.
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle(targetAccount.getName());
                shareEntity.setDescription(targetAccount.getSignature());
                shareEntity.setUrl(UrlLinkManager.getUserShareUrl(this, targetAccount.getKeyId(), getImApplication().getCurrentAccountId()));
                shareEntity.setShareTitle(targetAccount.getName());
                if(TextUtils.isEmpty(targetAccount.getIcon()))
                {
                    shareEntity.setImageRes(R.drawable.default_image);
                }
                else
                {
                    shareEntity.setImageUrl(targetAccount.getIcon());
                }
                shareEntity.setType(ShareUtil.TYPE_ACCOUNT);
                shareEntity.setTag(targetAccount);

                ShareUtil shareUtil = new ShareUtil(this, shareEntity, ShareUtil.SHART_APP_ALL);
                shareUtil.show();
                break;
        }
    }

    /**
     * Fills every section from the current vCard and rebuilds the menus. It is skipped while the
     * card is null or still the empty placeholder. The personal block is hidden when the card's
     * flag says user info is not shown.
     */
    private void setupShow()
    {
        if(vCard != null && !vCard.isEmptyItem())
        {

            cardBlock.setData(vCard, targetAccount);

            persionBlock.setHidden(!vCard.checkIsShowUserInfo());
            persionBlock.setDate(vCard);
            companyBlock.setData(vCard.getEnterpriseList());
            saleBlock.setData(vCard.getBusinessList(), vCard.getDemandList(), vCard.getProductList());
            contactBlock.setData(vCard.getContactList());
            organizationBlock.setData(vCard.getOrganizationList());
            professionBlock.setData(vCard);
            philanthropyBlock.setData(vCard.getPhilanthropyList());
            setupMenu();
        }
    }

    /**
     * Rebuilds both button sets from scratch on every call, so it can be rerun after any change to
     * accountType, attention or vCard. Share is always the first top-bar entry.
     */
    private void setupMenu()
    {
        bottomBar.setVisibility(View.VISIBLE);
        tb_bopbar.setShowMenu(false);

        ArrayList<PopMenuItem> btnMenus = new ArrayList<PopMenuItem>();
        ArrayList<PopMenuItem> topbarMenuItems = new ArrayList<PopMenuItem>();

        topbarMenuItems.add(new PopMenuItem(getString(R.string.btn_share), MENU_KEY_SHARE, -1));

        // Normal type: friends get chat and call. Strangers reached from a friend request get pass,
        // reject and ignore. Other strangers get buttons that depend on their card flags. The account's
        // own card gets no bottom bar. Service type always offers chat and call.
        if (type == TYPE_NORMAL)
        {
            if (accountType == ACCOUNT_TYPE_FRIEND)
            {

                btnMenus.add(new PopMenuItem(getString(R.string.btn_chat), MENU_KEY_CHAT, -1));
                btnMenus.add(new PopMenuItem(getString(R.string.btn_call), MENU_KEY_CALL, -1));
            }
            else if (accountType == ACCOUNT_TYPE_STRANGER)
            {

                // Pass, reject and ignore use keyid from the intent. This branch therefore applies only
                // when the screen was opened with MODE_FROM_ADD_FRIEND.
                if (mode == MODE_FROM_ADD_FRIEND)
                {
                    btnMenus.add(new PopMenuItem(getString(R.string.addfarend_pass), MENU_KEY_ADDFRIEND_PASS, -1));
                    btnMenus.add(new PopMenuItem(getString(R.string.tips_friend_reject), MENU_KEY_ADDFRIEND_REJECT, -1));
                    btnMenus.add(new PopMenuItem(getString(R.string.addfriend_ignore), MENU_KEY_ADDFRIEND_IGNORE, -1));
                } else
                {
                    // Worked cases for a stranger: memberTalk and allowCall both true with
                    // attention false gives bottom chat and call, and top share, add friend and
                    // follow. Both false with attention true gives bottom add friend and unfollow,
                    // and top share only.
                    if (vCard.isMemberTalk())
                    {
                        btnMenus.add(new PopMenuItem(getString(R.string.btn_chat), MENU_KEY_CHAT, -1));

                        if (vCard.isAllowCall())
                        {
                            btnMenus.add(new PopMenuItem(getString(R.string.btn_call), MENU_KEY_CALL, -1));
                            topbarMenuItems.add(new PopMenuItem(getString(R.string.btn_addfarend), MENU_KEY_ADDFRIEND, -1));
                        } else
                        {
                            btnMenus.add(new PopMenuItem(getString(R.string.btn_addfarend), MENU_KEY_ADDFRIEND, -1));
                        }

                        if (attention)
                        {
                            topbarMenuItems.add(new PopMenuItem(getString(R.string.cancel_attention), MENU_KEY_ATT_CANCEL, -1));
                        } else
                        {
                            topbarMenuItems.add(new PopMenuItem(getString(R.string.attention), MENU_KEY_ATT, -1));
                        }
                    } else
                    {
                        btnMenus.add(new PopMenuItem(getString(R.string.btn_addfarend), MENU_KEY_ADDFRIEND, -1));
                        if (vCard.isAllowCall())
                        {
                            btnMenus.add(new PopMenuItem(getString(R.string.btn_call), MENU_KEY_CALL, -1));

                            if (attention)
                            {
                                topbarMenuItems.add(new PopMenuItem(getString(R.string.cancel_attention), MENU_KEY_ATT_CANCEL, -1));
                            } else
                            {
                                topbarMenuItems.add(new PopMenuItem(getString(R.string.attention), MENU_KEY_ATT, -1));
                            }
                        } else
                        {
                            if (attention)
                            {
                                btnMenus.add(new PopMenuItem(getString(R.string.cancel_attention), MENU_KEY_ATT_CANCEL, -1));
                            } else
                            {
                                btnMenus.add(new PopMenuItem(getString(R.string.attention), MENU_KEY_ATT, -1));
                            }
                        }
                    }

                }
            } else
            {
                // The viewer's own card gets no bottom bar. Only the top bar with share remains.
                this.bottomBar.setVisibility(View.GONE);
            }

        } else
        {
            btnMenus.add(new PopMenuItem(getString(R.string.btn_chat), MENU_KEY_CHAT, -1));
            btnMenus.add(new PopMenuItem(getString(R.string.btn_call), MENU_KEY_CALL, -1));
            // For service accounts, add friend and follow are offered only when the target is not
            // yet a friend.
            if (accountType == ACCOUNT_TYPE_FRIEND)
            {
                tb_bopbar.setShowMenu(false);
            } else
            {
                topbarMenuItems.add(new PopMenuItem(getString(R.string.btn_addfarend), MENU_KEY_ADDFRIEND, -1));

                if (attention)
                {
                    topbarMenuItems.add(new PopMenuItem(getString(R.string.cancel_attention), MENU_KEY_ATT_CANCEL, -1));
                } else
                {
                    topbarMenuItems.add(new PopMenuItem(getString(R.string.attention), MENU_KEY_ATT, -1));
                }
            }
        }
        bottomBar.setButtonItems(btnMenus);
        tb_bopbar.setMenuItems(topbarMenuItems);

        // The top-bar menu is shown only when it has entries. The share item is always present in
        // that list.
        if (topbarMenuItems.size() > 0)
        {
            tb_bopbar.setShowMenu(true);
        } else
        {
            tb_bopbar.setShowMenu(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Opens the extra card details for the same voip account. No result is expected.
            case R.id.vcard_more:
                Intent intent = new Intent(this, AccountCardMoreActivity.class);
                intent.putExtra("voip", targetAccount.getVoipAccount());
                startActivity(intent);
                break;
        }
    }


    /**
     * Lets a silent refresh run without reshowing the wait indicator. The first disk load and
     * reloads after an edit set showWait to true beforehand.
     */
    @Override
    protected void onPreExecute(int action)
    {
        if (this.showWait)
        {
            super.onPreExecute(action);
        }
    }

    /**
     * Any successful load closes the progress indicator and redraws the sections. If the disk copy
     * is missing, no redraw happens here, and the indicator stays open until the service step
     * finishes.
     */
    @Override
    protected void onPostExecute(int action, ResultEx result)
    {
        workTask = null;

        if (result != null && result.isSuccess())
        {
            showProgress(false);
            setupShow();
        }

        // After the cached data is shown, refresh it from the service
        switch (action)
        {
            // showWait is cleared before the chained call, so the service refresh that follows a
            // disk load runs silently. For example, on a cache hit the card appears from disk,
            // then is redrawn when the service returns.
            case ACTION_LOAD_DISK:
                showWait = false;
                asyncWork(ACTION_LOAD_SERVICE);
                break;
            case ACTION_LOAD_SERVICE:

                // Runs whether or not the service call succeeded, so the indicator is always
                // closed at the end of the chain.
                showProgress(false);
                break;
        }
    }

    /**
     * Runs off the UI thread and reports success through ResultEx. It replaces targetAccount and
     * vCard only when a usable value came back, so a failed load leaves the previous data in
     * place.
     */
    @Override
    protected ResultEx doInBackground(int action, Object... params)
    {
        ResultEx result = new ResultEx();

        switch (action)
        {
            case ACTION_LOAD_DISK:
                // Only the placeholder built from the voip extra is swapped for the stored
                // account. An account passed in the intent is kept as it is.
                if (targetAccount.isEmpty())
                {
                    targetAccount = accountManager.getAccountFromDist(targetAccount.getVoip());
                }

                VCard newVcard = vCardManager.getVcardFromDisk(targetAccount.getVoip());
                // A stored card that is missing or flagged empty is not accepted, and the result
                // stays unsuccessful.
                if (newVcard != null && !newVcard.isEmptyItem())
                {
                    vCard = newVcard;
                    result.setSuccess(true);
                }
                break;
            case ACTION_LOAD_SERVICE:

                // The fresh account is saved locally as well as used here, so the next disk load
                // of this account finds it.
                ImAccount newAccount = ImAccountManager.getInstance().getWebService().getUserFromService(targetAccount.getVoip());
                if (newAccount != null)
                {
                    this.targetAccount = newAccount;
                    ImAccountManager.getInstance().save(newAccount);
                }

                // The card is fetched with the voip of whichever account is current after the step
                // above. Any non-null card is accepted, saved and reported as success.
                newVcard = vCardManager.getWebService().getVCardFromService(targetAccount.getVoip());
                if(newVcard != null)
                {

                    this.vCard = newVcard;
                    vCardManager.saveVCard(newVcard, true);
                    result.setSuccess(true);
                }
                break;
        }

        return result;
    }

    /**
     * Edit screens trigger a service reload with the indicator shown. The reload skips the disk
     * step because the edit has already gone to the server side.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUERY_KEY_EDIT:
                if (resultCode == RESULT_OK)
                {
                    showWait = true;
                    asyncWork(PersonnalShowActivity.ACTION_LOAD_SERVICE);
                }
                break;
            // A handled friend request only sets this screen's result to carry the target voip.
            // The screen stays open, and the caller receives the result when it closes.
            case REQUEST_KEY_HANDLE:
                if (resultCode == RESULT_OK)
                {
                    Intent intent = new Intent();
                    intent.putExtra(RESULE_VOIP, this.targetAccount.getVoip());
                    setResult(RESULT_OK, intent);
                }
                break;
        }
    }

    /**
     * Toggles the follow state in the direction given by the attention field. The field and the
     * menu change only after checkResult accepts the response, so a failed call leaves both as
     * they were.
     */
    private void attention()
    {
        if (this.attention)
        {
            showProgress(true);
            AttentionManager.getInstance().cancelAttentionObservable(this.targetAccount.getVoip()).subscribe(new Action1<ResultEx>()
            {
                @Override
                public void call(ResultEx resultEx)
                {
                    showProgress(false);
                    if (checkResult(resultEx))
                    {
                        attention = false;
                        setupMenu();
                    }
                }
            });
        } else
        {
            showProgress(true);
            // The follow request tags the target with the string "User".
            AttentionManager.getInstance().addAttentionObservable(targetAccount.getVoip(), "User").subscribe(new Action1<ResultEx>()
            {
                @Override
                public void call(ResultEx resultEx)
                {
                    showProgress(false);
                    if (checkResult(resultEx))
                    {
                        attention = true;
                        setupMenu();
                    }
                }
            });
        }
    }


    /**
     * Fetches the follow state in the background and rebuilds the menus on the UI thread. It runs
     * once from initData.
     */
    public class LoadAttention extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return AttentionManager.getInstance().checkAttention(targetAccount.getVoip());
        }

        @Override
        protected void onPostExecute(Boolean attentioned)
        {
            attention = attentioned;
            setupMenu();
        }
    }


    /**
     * Runs a pass or ignore on the friend request identified by the keyid extra, using the
     * target's key id. It shows progress for the whole call and hides it on completion or
     * cancellation.
     */
    public class ActionTask extends AsyncTask<Object, Void, ResultEx>
    {
        private int action;

        public static final int ACTION_PASS = 0;
        public static final int ACTION_IGNORE = 1;

        ActionTask(int action)
        {
            this.action = action;
        }

        @Override
        protected void onPreExecute()
        {
            showProgress(true);
        }

        @Override
        protected ResultEx doInBackground(Object... params)
        {
            ResultEx result;
            if (this.action == ACTION_PASS)
            {
                // Passing sends an empty string as the third argument.
                result = accountManager.passAddFriend(targetAccount.getKeyId(), keyid, "");

            } else
            {
                result = accountManager.ignoreAddFriend(targetAccount.getKeyId(), keyid);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultEx result)
        {
            showProgress(false);
            // A passed request keeps the screen open and converts it to the friend view. An
            // ignored request closes the screen with RESULT_OK so the caller can refresh.
            if (action == ACTION_PASS)
            {
                if (checkResult(result))
                {
                    // A passed request makes the target a friend. setupMenu then rebuilds the
                    // menus with chat and call instead of pass and ignore.
                    accountType = ACCOUNT_TYPE_FRIEND;
                    isFriend = true;
                    setupShow();
                    setupMenu();
                }

            } else
            {
                if (checkResult(result))
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            showProgress(false);
        }
    }
}
