/*
 * Loads and stores a person's card: the main VCard row plus a set of sub-lists and a CardInfo,
 * each read and written through its own manager singleton. getVcardFromDisk reads the row for the
 * current account and fills in only the sub-lists that the card's SubItemConfig enables. saveVCard
 * writes the row and, on request, every sub-list in one batch of database actions. getVcard and
 * getVcardObservable try the disk first, fall back to the web service, and save what it returns so
 * the next disk read finds it. The Observable methods do their work on the io scheduler and
 * deliver results on the Android main thread.
 */
package com.valdevio.im.dataFramework.manager;

import android.content.Context;
import android.content.Intent;

import com.valdevio.im.AppManager;
import com.valdevio.im.dataFramework.dal.DalBase;
import com.valdevio.im.dataFramework.dal.IDatabaseAction;
import com.valdevio.im.dataFramework.dal.VCardDal;
import com.valdevio.im.dataFramework.model.CardInfo;
import com.valdevio.im.dataFramework.model.SubItemConfig;
import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.VCardBusinessList;
import com.valdevio.im.dataFramework.model.list.VCardCompanyList;
import com.valdevio.im.dataFramework.model.list.VCardContactList;
import com.valdevio.im.dataFramework.model.list.VCardDefineLabelList;
import com.valdevio.im.dataFramework.model.list.VCardDemandList;
import com.valdevio.im.dataFramework.model.list.VCardLabelList;
import com.valdevio.im.dataFramework.model.list.VCardPhilanthropyList;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;
import com.valdevio.im.dataFramework.model.list.WorkExperienceList;
import com.valdevio.im.dataFramework.webService.VCardService;
import com.valdevio.im.util.BroadcastHelper;
import com.rj.framework.structs.ResultEx;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VCardManager extends ManagerBase<VCard> {
    private static final String TAG = "VCardManager";
    /**
     * Created on the first getInstance call with the application context from AppManager, then
     * reused.
     */
    private static VCardManager instance;
    /**
     * Used for the server fallback in getVcard and getVcardObservable.
     */
    private VCardService webService = new VCardService();

    public VCardService getWebService(){
        return webService;
    }

    public static VCardManager getInstance(){
        if (instance == null){
            instance =  new VCardManager( AppManager.getContext());
        }
        return instance;
    }

    private VCardManager(Context context){
        super(context);
    }

    @Override
    protected DalBase<VCard> createDal(Context context) {
        return new VCardDal(context);
    }

    /**
     * Never returns null: a missing row yields a blank card flagged as empty, and a found card
     * comes back with every sub-list and its CardInfo set.
     */
    public VCard getVcardFromDisk(String account){
        // ParentId must equal the current account id, which saveVCard writes, so a card stored
        // while another account was logged in is not returned.
        VCard vCard = dal.get("Account=? and ParentId=?", new String[]{account, this.getCurrentAccountId()});
        // Callers test isEmptyItem rather than null; getVcard and getVcardObservable use that flag
        // to decide whether to ask the server.
        if (vCard == null){
            vCard = new VCard();
            vCard.setEmptyItem(true);
        }

        if (!vCard.isEmptyItem()) {
            // Each flag decides whether its sub-list is read at all. When a flag is off or the
            // read gives null, an empty list is set instead, so every list setter below receives a
            // non-null list.
            SubItemConfig subItemConfig = vCard.getSubItemConfig();

            VCardContactList contactList = null;
            if (subItemConfig.contactList) {
                // The first group of sub-lists is looked up by the account string passed in.
                contactList = VCardContactManager.getInstance().getList(account);
            }
            if (contactList == null) {
                contactList = new VCardContactList();
            }
            vCard.setContactList(contactList);

            VCardCompanyList companyList = null;
            if (subItemConfig.enterpriseList) {
                companyList = VCardCompanyManager.getInstance().getList(account);
            }
            if (companyList == null) {
                companyList = new VCardCompanyList();
            }
            vCard.setEnterpriseList(companyList);

            VCardProductList productList = null;
            if (subItemConfig.productList) {
                productList = VCardProductManager.getInstance().getList(account);
            }
            if (productList == null) {
                productList = new VCardProductList();
            }
            vCard.setProductList(productList);

            VCardPhilanthropyList philanthropyList = null;
            if (subItemConfig.philanthropyList) {
                philanthropyList = VCardPhilanthropyManager.getInstance().getList(account);
            }
            if (philanthropyList == null) {
                philanthropyList = new VCardPhilanthropyList();
            }
            vCard.setPhilanthropyList(philanthropyList);

            ImOrganizationList imOrganizationList = null;
            if (subItemConfig.organizationList) {
                imOrganizationList = ImOrganizationManager.getInstance().getAccountOrganization(account);
            }
            if (imOrganizationList == null) {
                imOrganizationList = new ImOrganizationList();
            }
            vCard.setOrganizationList(imOrganizationList);

            AttachmentList photoList = null;
            if (subItemConfig.photos) {
                photoList = AttachmentManager.getInstance().getList(account);
            }
            if (photoList == null) {
                photoList = new AttachmentList();
            }
            vCard.setPhotos(photoList);

            VCardDemandList demandList = null;
            if (subItemConfig.demandList) {
                // From here on the sub-lists are looked up by the card's key id instead of the
                // account.
                demandList = VCardDemandManager.getInstance().getList(vCard.getKeyId());
            }
            if (demandList == null) {
                demandList = new VCardDemandList();
            }
            vCard.setDemandList(demandList);

            VCardBusinessList businessList = null;
            if (subItemConfig.businessList) {
                businessList = VCardBusinessManager.getInstance().getList(vCard.getKeyId());
            }
            if (businessList == null) {
                businessList = new VCardBusinessList();
            }
            vCard.setBusinessList(businessList);

            VcardSchoolList schoolList = null;
            if (subItemConfig.schoolList) {
                schoolList = VcardSchoolManager.getInstance().getList(vCard.getKeyId());
            }
            if (schoolList == null) {
                schoolList = new VcardSchoolList();
            }
            vCard.setSchoolList(schoolList);

            VCardLabelList labelList = null;
            if (subItemConfig.labelList) {
                labelList = VCardLabelManager.getInstance().getList(vCard.getKeyId());
            }
            if (labelList == null) {
                labelList = new VCardLabelList();
            }
            vCard.setLabelList(labelList);

            VCardDefineLabelList defineLabelList = null;
            if (subItemConfig.defineLabelList) {
                defineLabelList = VCardDefineLabelManager.getInstance().getList(vCard.getKeyId());
            }
            if (defineLabelList == null) {
                defineLabelList = new VCardDefineLabelList();
            }
            vCard.setDefineLabelList(defineLabelList);

            WorkExperienceList workList = null;
            if (subItemConfig.workList) {
                workList = WorkExperienceManager.getInstance().getList(vCard.getKeyId());
            }
            if (workList == null) {
                workList = new WorkExperienceList();
            }
            vCard.setWorkList(workList);

            // CardInfo is read whether or not any SubItemConfig flag is set; a missing one becomes
            // a new CardInfo.
            CardInfo cardInfo = CardInfoManager.getInstance().getItem(vCard.getKeyId());
            if (cardInfo == null) {
                cardInfo = new CardInfo();
            }
            vCard.setCardInfo(cardInfo);
        }
        return vCard;
    }

    /**
     * Runs the same steps as getVcardFromDisk and returns a card built the same way.
     */
    public VCard getVcardFromDisk2(String account){
        VCard vCard = dal.get("Account=? and ParentId=?", new String[]{account, this.getCurrentAccountId()});
        if (vCard == null){
            vCard = new VCard();
            vCard.setEmptyItem(true);
        }

        if (!vCard.isEmptyItem()) {
            SubItemConfig subItemConfig = vCard.getSubItemConfig();

            VCardContactList contactList = null;
            if (subItemConfig.contactList) {
                contactList = VCardContactManager.getInstance().getList(account);
            }
            if (contactList == null) {
                contactList = new VCardContactList();
            }
            vCard.setContactList(contactList);

            VCardCompanyList companyList = null;
            if (subItemConfig.enterpriseList) {
                companyList = VCardCompanyManager.getInstance().getList(account);
            }
            if (companyList == null) {
                companyList = new VCardCompanyList();
            }
            vCard.setEnterpriseList(companyList);

            VCardProductList productList = null;
            if (subItemConfig.productList) {
                productList = VCardProductManager.getInstance().getList(account);
            }
            if (productList == null) {
                productList = new VCardProductList();
            }
            vCard.setProductList(productList);

            VCardPhilanthropyList philanthropyList = null;
            if (subItemConfig.philanthropyList) {
                philanthropyList = VCardPhilanthropyManager.getInstance().getList(account);
            }
            if (philanthropyList == null) {
                philanthropyList = new VCardPhilanthropyList();
            }
            vCard.setPhilanthropyList(philanthropyList);

            ImOrganizationList imOrganizationList = null;
            if (subItemConfig.organizationList) {
                imOrganizationList = ImOrganizationManager.getInstance().getAccountOrganization(account);
            }
            if (imOrganizationList == null) {
                imOrganizationList = new ImOrganizationList();
            }
            vCard.setOrganizationList(imOrganizationList);

            AttachmentList photoList = null;
            if (subItemConfig.photos) {
                photoList = AttachmentManager.getInstance().getList(account);
            }
            if (photoList == null) {
                photoList = new AttachmentList();
            }
            vCard.setPhotos(photoList);

            VCardDemandList demandList = null;
            if (subItemConfig.demandList) {
                demandList = VCardDemandManager.getInstance().getList(vCard.getKeyId());
            }
            if (demandList == null) {
                demandList = new VCardDemandList();
            }
            vCard.setDemandList(demandList);

            VCardBusinessList businessList = null;
            if (subItemConfig.businessList) {
                businessList = VCardBusinessManager.getInstance().getList(vCard.getKeyId());
            }
            if (businessList == null) {
                businessList = new VCardBusinessList();
            }
            vCard.setBusinessList(businessList);

            VcardSchoolList schoolList = null;
            if (subItemConfig.schoolList) {
                schoolList = VcardSchoolManager.getInstance().getList(vCard.getKeyId());
            }
            if (schoolList == null) {
                schoolList = new VcardSchoolList();
            }
            vCard.setSchoolList(schoolList);

            VCardLabelList labelList = null;
            if (subItemConfig.labelList) {
                labelList = VCardLabelManager.getInstance().getList(vCard.getKeyId());
            }
            if (labelList == null) {
                labelList = new VCardLabelList();
            }
            vCard.setLabelList(labelList);

            VCardDefineLabelList defineLabelList = null;
            if (subItemConfig.defineLabelList) {
                defineLabelList = VCardDefineLabelManager.getInstance().getList(vCard.getKeyId());
            }
            if (defineLabelList == null) {
                defineLabelList = new VCardDefineLabelList();
            }
            vCard.setDefineLabelList(defineLabelList);

            WorkExperienceList workList = null;
            if (subItemConfig.workList) {
                workList = WorkExperienceManager.getInstance().getList(vCard.getKeyId());
            }
            if (workList == null) {
                workList = new WorkExperienceList();
            }
            vCard.setWorkList(workList);

            CardInfo cardInfo = CardInfoManager.getInstance().getItem(vCard.getKeyId());
            if (cardInfo == null) {
                cardInfo = new CardInfo();
            }
            vCard.setCardInfo(cardInfo);
        }
        return vCard;
    }


    /**
     * A null card is ignored. Sub-lists are written only when saveSubItems is true and the main
     * row was saved.
     */
    public void saveVCard(VCard vCard, boolean saveSubItems){
        if (vCard != null){
            // Stamping the current account id here is what lets getVcardFromDisk find the card
            // again with its ParentId filter.
            vCard.setParentId(getCurrentAccountId());
            boolean save = save(vCard);
            // If the main save fails, no sub-list or CardInfo is written.
            if(save && saveSubItems){
                // The actions are only collected here and are run together by the single dal.work
                // call at the end.
                ArrayList<IDatabaseAction> actions = new ArrayList<>();
                String uid = vCard.getAccount();
                // The filters below are built from the card's account, except the demand and
                // business actions, which filter on VCardId with the card's key id.
                actions.add(VCardContactManager.getInstance().getDal().getUpdateListAction(vCard.getContactList(), "UserId=?", new String[]{uid}));
                actions.add(VCardCompanyManager.getInstance().getDal().getUpdateListAction(vCard.getEnterpriseList(), "UserId=?", new String[]{uid}));
                actions.add(VCardProductManager.getInstance().getDal().getUpdateListAction(vCard.getProductList(), "UserId=?", new String[]{uid}));
                actions.add(VCardPhilanthropyManager.getInstance().getDal().getUpdateListAction(vCard.getPhilanthropyList(), "UserId=?", new String[]{uid}));
                // The organization list goes through ImOrganizationManager's own action builder,
                // keyed by the card's account.
                actions.add(ImOrganizationManager.getInstance().getUpdateUpdateMyOrganizationAction(vCard.getAccount(), vCard.getOrganizationList()));
                actions.add(AttachmentManager.getInstance().getDal().getUpdateListAction(vCard.getPhotos(),"ParentId=?", new String[]{uid}));
                actions.add(VCardDemandManager.getInstance().getDal().getUpdateListAction(vCard.getDemandList(), "VCardId=?", new String[]{String.valueOf(vCard.getKeyId())}));
                actions.add(VCardBusinessManager.getInstance().getDal().getUpdateListAction(vCard.getBusinessList(), "VCardId=?", new String[]{String.valueOf(vCard.getKeyId())}));
                actions.add(VcardSchoolManager.getInstance().getDal().getUpdateListAction(vCard.getSchoolList(), "UserId=?", new String[]{uid}));
                actions.add(VCardLabelManager.getInstance().getDal().getUpdateListAction(vCard.getLabelList(), "UserId=?", new String[]{uid}));
                actions.add(VCardDefineLabelManager.getInstance().getDal().getUpdateListAction(vCard.getDefineLabelList(), "UserId=?", new String[]{uid}));
                actions.add(WorkExperienceManager.getInstance().getDal().getUpdateListAction(vCard.getWorkList(),"UserId=?", new String[]{uid}));
                // CardInfo gets the same ParentId as the card before its save action is built.
                vCard.getCardInfo().setParentId(getCurrentAccountId());
                actions.add(CardInfoManager.getInstance().getDal().getSaveAction(vCard.getCardInfo()));
                dal.work(actions, false);
            }
        }
    }

    /**
     * Runs on the caller's thread and may make a network call to the service when the disk has no
     * card.
     */
    public VCard getVcard(String accountId){
        VCard item = getVcardFromDisk(accountId);
        // The item == null test never matches, because getVcardFromDisk never returns null; the
        // isEmptyItem test is what sends the call to the service.
        if (item == null || item.isEmptyItem()) {
            item = getWebService().getVCardFromService(accountId);
            // When the service gives nothing, a fresh VCard is returned. It is neither saved nor
            // flagged as empty.
            if (item == null) {
                item = new VCard();
            } else {
                // Saving with sub-lists means the next call for this account is answered from
                // disk.
                saveVCard(item, true);
            }
        }
        return item;
    }

    /**
     * 获取名片信息
     * @param accountId
     * @param forceUpdate
     * @return
     */
    public Observable<VCard> getVcardObservable(final String accountId, final boolean forceUpdate){
        // The subscriber gets one or two cards. A stored card is emitted first; with forceUpdate,
        // the server result follows it.
        return Observable.create(new Observable.OnSubscribe<VCard>() {
            @Override
            public void call(Subscriber<? super VCard> subscriber) {
                VCard item = getVcardFromDisk(accountId);
                if (item != null && !item.isEmptyItem()) {
                    subscriber.onNext(item);
                    // Without forceUpdate a stored card ends the stream, and the service is not
                    // called.
                    if (!forceUpdate) {
                        subscriber.onCompleted();
                        return;
                    }
                }

                // Reached when the disk had no card, or when forceUpdate asks for a refresh after
                // the stored card was emitted.
                item = getWebService().getVCardFromService(accountId);
                if (item == null) {
                    // A null service result still emits a blank VCard, so a forced refresh that
                    // fails sends the subscriber a blank card after the stored one.
                    item = new VCard();
                } else {
                    saveVCard(item, true);
                }
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }



    /**
     * Success is always set to true once saveVCard returns, since saveVCard gives back no result.
     * The caller learns only that the call finished.
     */
    public Observable<ResultEx> saveVCardObservable(final VCard contact, final boolean saveSubList){
        return Observable.create(new Observable.OnSubscribe<ResultEx>() {
            @Override
            public void call(Subscriber<? super ResultEx> subscriber) {
                ResultEx resultEx = new ResultEx();
                resultEx.setSuccess(true);
                saveVCard(contact, saveSubList );
                subscriber.onNext(resultEx);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends an ordered broadcast carrying only the action string; the card passed in is not put
     * into the intent.
     */
    private void sendContactChangeBroadcast(VCard vCard) {
        Intent intent = new Intent("com.valdevio.im.INTENT_VCARD_CHANGE");
        BroadcastHelper.sendOrdereBroadcast(mContext, intent);
    }

}
