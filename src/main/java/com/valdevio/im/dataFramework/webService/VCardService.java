/*
 * Client for the personal card endpoints: it loads a card, saves its main fields, and saves or
 * deletes sub-records such as contacts, products, companies, business and demand entries, schools
 * and work history. Each method starts from the inherited getBaseParame map, adds a mode that
 * names the operation, adds mostly capitalized field keys, and posts to the path set in the
 * constructor. The contact, product, company, school and work save methods first write the current
 * account id into the passed item, so the caller's object is changed before the request goes out.
 * Loading replaces missing sub-lists with empty ones.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.VCard;
import com.valdevio.im.dataFramework.model.VCardBusiness;
import com.valdevio.im.dataFramework.model.VCardCompany;
import com.valdevio.im.dataFramework.model.VCardContact;
import com.valdevio.im.dataFramework.model.VCardDemand;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.dataFramework.model.VcardSchool;
import com.valdevio.im.dataFramework.model.WorkExperience;
import com.valdevio.im.dataFramework.model.list.AttachmentList;
import com.valdevio.im.dataFramework.model.list.ImOrganizationList;
import com.valdevio.im.dataFramework.model.list.VCardCompanyList;
import com.valdevio.im.dataFramework.model.list.VCardContactList;
import com.valdevio.im.dataFramework.model.list.VCardPhilanthropyList;
import com.valdevio.im.dataFramework.model.list.VCardProductList;
import com.valdevio.im.dataFramework.model.list.VcardSchoolList;
import com.valdevio.im.dataFramework.model.queryResult.SchoolResult;
import com.valdevio.im.dataFramework.model.queryResult.VCardBusinessResult;
import com.valdevio.im.dataFramework.model.queryResult.VCardCompanyResult;
import com.valdevio.im.dataFramework.model.queryResult.VCardContactResult;
import com.valdevio.im.dataFramework.model.queryResult.VCardDemandResult;
import com.valdevio.im.dataFramework.model.queryResult.VCardProductResult;
import com.valdevio.im.dataFramework.model.queryResult.VCardWorkResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.util.Map;

public class VCardService extends WebServiceBase {
	
	/**
	 * Reads the card service path from Config once, when the instance is created.
	 */
	public VCardService(){
		this.setServicePath(Config.getVCardPath());
	}
	
	/**
	 * accountId selects whose card to load, while myId always carries the current account, so the
	 * two differ when viewing another user's card.
	 */
	public VCard getVCardFromService(String accountId){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "vcard");
		parames.put("accountId", accountId);
        parames.put("myId", this.getCurrentAccountId());
		VCard result = this.post(parames, VCard.class);
		
		// A null result is returned unchanged. Otherwise each sub-list the response left null is
		// replaced with an empty list, so callers can iterate contacts, companies, products,
		// photos, philanthropy, organizations and schools without null checks.
		if (result != null) {
			if (result.getContactList() == null){
				result.setContactList(new VCardContactList());
			}
			if (result.getEnterpriseList() == null){
				result.setEnterpriseList(new VCardCompanyList());
			}
			if (result.getProductList() == null){
				result.setProductList(new VCardProductList());
			}
			if (result.getPhotos() == null){
				result.setPhotos(new AttachmentList());
			}
			if (result.getPhilanthropyList() == null){
				result.setPhilanthropyList(new VCardPhilanthropyList());
			}
			if (result.getOrganizationList() == null){
				result.setOrganizationList(new ImOrganizationList());
			}
			if (result.getSchoolList() == null){
				result.setSchoolList(new VcardSchoolList());
			}

		}
		
		return result;
	}
	
	/**
	 * Sends only the scalar card fields; sub-records are saved through their own modes. The
	 * English name goes under Ename, lower case n, while saveCompanyToService uses EName.
	 */
	public ResultEx setVCardToService(VCard vcard){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "savevcard");
		parames.put("KeyId", vcard.getKeyId());
		parames.put("Account", vcard.getAccount());
		parames.put("CName", vcard.getCName());
		parames.put("Ename", vcard.getEName());
		parames.put("Sex", String.valueOf(vcard.getSex()));
		parames.put("Sign1", vcard.getSign1());
		parames.put("Sign2", vcard.getSign2());
		parames.put("Sign3", vcard.getSign3());
		parames.put("Sign4", vcard.getSign4());
		parames.put("Sign5", vcard.getSign5());
		parames.put("NativePlace", vcard.getNativePlace());
		parames.put("Industry", vcard.getIndustry());
		parames.put("BindingMobile", vcard.getBindingMobile());
		parames.put("School", vcard.getSchool());
		parames.put("Business", vcard.getBusiness());
		parames.put("Profession", vcard.getProfession());
	
		return this.postResult(parames);
	}
	
	/**
	 * Overwrites the contact's userId with the current account before reading it back into UserId,
	 * so any userId set by the caller is discarded.
	 */
	public VCardContactResult saveContactToService(VCardContact contact){
		contact.setUserId(this.getCurrentAccountId());
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "savecontact");
		parames.put("KeyId", contact.getKeyId());
		parames.put("UserId", contact.getUserId());
		parames.put("Contact", contact.getContact());
		parames.put("ContactType", contact.getContactType());
		parames.put("IsFirst", String.valueOf(contact.getIsFirst()));
		parames.put("Privacy", String.valueOf(contact.getPrivacy()));
		
		return this.postResult(parames, VCardContactResult.class);
	}
	
	/**
	 * Each delete method has this shape: a single KeyId parameter, with the mode naming the record
	 * type.
	 */
	public ResultEx deleteContactToService(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deletecontact");
		parames.put("KeyId", keyid);
		
		return this.postResult(parames);
	}
	
	public VCardProductResult saveProductToService(VCardProduct item){
		// Same stamping as for contacts: the product always goes out under the current account's
		// UserId.
		item.setUserId(this.getCurrentAccountId());
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "saveproduct");
		parames.put("KeyId", item.getKeyId());
		parames.put("Name", item.getName());
		parames.put("UserId", item.getUserId());
		parames.put("ProductDesc", item.getProductDesc());
		parames.put("ProductType", item.getProductType());
		parames.put("Area", item.getArea());
		parames.put("ServiceAccount", item.getServiceAccount());
		parames.put("ServiceTel", item.getServiceTel());
		return this.postResult(parames, VCardProductResult.class);
	}
	
	public ResultEx deleteProductToService(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deleteproduct");
		parames.put("KeyId", keyid);
		
		return this.postResult(parames);
	}
	
	public VCardCompanyResult saveCompanyToService(VCardCompany item){
		item.setUserId(this.getCurrentAccountId());
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "saveenterprise");
		parames.put("KeyId", item.getKeyId());
		parames.put("Name", item.getName());
		parames.put("Office", item.getOffice());
		parames.put("Address", item.getAddress());
		parames.put("UrlAddress", item.getUrlAddress());
		parames.put("UserId", item.getUserId());
		parames.put("IsFirst", String.valueOf(item.getIsFirst()));
		// String.valueOf on a reference turns null into the text null, so if these getters return
		// null objects the server receives that word rather than an empty value, unlike Name or
		// Office above.
		parames.put("Mobile", String.valueOf(item.getMobile()));
        parames.put("Email", String.valueOf(item.getEmail()));
        parames.put("IndustryCode", String.valueOf(item.getIndustryCode()));
        parames.put("EName", String.valueOf(item.getEName()));
        return this.postResult(parames, VCardCompanyResult.class);
	}
	
	public ResultEx deleteCompanyToService(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deleteenterprise");
		parames.put("KeyId", keyid);
		
		return this.postResult(parames);
	}
	
	/**
	 * Business and demand entries do not stamp or send UserId; they are attached to a card through
	 * VCardId instead.
	 */
	public VCardBusinessResult saveBusinessToService(VCardBusiness item){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "savebusiness");
		parames.put("KeyId", item.getKeyId());
		parames.put("Contents", item.getContents());
		parames.put("VCardId", item.getVCardId());
		
		return this.postResult(parames, VCardBusinessResult.class);
	}
	
	public ResultEx deleteBusinessToService(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deletebusiness");
		parames.put("KeyId", keyid);
		
		return this.postResult(parames);
	}
	
	public VCardDemandResult saveDemandToService(VCardDemand item){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "savedemand");
		parames.put("KeyId", item.getKeyId());
		parames.put("Contents", item.getContents());
		parames.put("VCardId", item.getVCardId());
		
		return this.postResult(parames, VCardDemandResult.class);
	}
	
	public ResultEx deleteDemandToService(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deletedemand");
		parames.put("KeyId", keyid);
		
		return this.postResult(parames);
	}
	
	public SchoolResult saveSchoolToService(VcardSchool item){
		// Stamps the current account, then sends Year, Education, FromYear and Remark as text via
		// String.valueOf.
		item.setUserId(this.getCurrentAccountId());
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "saveschool");
		parames.put("KeyId", item.getKeyId());
		parames.put("School", item.getSchool());
		parames.put("Professional", item.getProfessional());
		parames.put("Year", String.valueOf(item.getYear()));
		parames.put("UserId", item.getUserId());
        parames.put("Education", String.valueOf(item.getEducation()));
        parames.put("FromYear", String.valueOf(item.getFromYear()));
        parames.put("Remark", String.valueOf(item.getRemark()));
        return this.postResult(parames, SchoolResult.class);
	}
	
	public ResultEx deleteSchoolToService(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deleteschool");
		parames.put("KeyId", keyid);
		
		return this.postResult(parames);
	}
	
	/**
	 * Joins the non-empty contacts with commas, skipping null and empty entries. For example, with
	 * a, an empty string, null and b the string becomes "a," then "a,b,", and the trim below makes
	 * it "a,b". A null array sends an empty string.
	 */
	public ResultEx saveContacts(String[] contacts){
		StringBuilder sb = new StringBuilder();
		if (contacts != null){
			for(String value: contacts){
				if (value != null && value.isEmpty() == false){
					sb.append(value).append(",");
				}
			}
		}
		// Drops the trailing comma. The check skips the trim when nothing was appended, since
		// deleteCharAt on an empty builder would throw.
		if (sb.length() > 0){
			sb.deleteCharAt(sb.length()-1);
		}
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "savemorecontact");
		// Sets accountId to the current account explicitly, whatever the base map already holds.
		parames.put("accountId", this.getCurrentAccountId());
		parames.put("contacts", sb.toString());		
		return this.postResult(parames);
	}
	
	public VCardWorkResult saveWorkToService(WorkExperience item){
		item.setUserId(this.getCurrentAccountId());
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "savework");
		parames.put("KeyId", item.getKeyId());
		parames.put("Name", item.getName());
		parames.put("Profession", item.getProfession());
        parames.put("FromYear", String.valueOf(item.getFromYear()));
        parames.put("ToYear", String.valueOf(item.getToYear()));
        parames.put("Description", String.valueOf(item.getDescription()));
        // UserId is taken from getCurrentAccountId directly rather than from the item, though both
        // hold the same value after the stamping above.
        parames.put("UserId", String.valueOf(this.getCurrentAccountId()));
		return this.postResult(parames, VCardWorkResult.class);
	}

    public ResultEx deleteWorkToService(String keyid){
        Map<String, String> parames = this.getBaseParame();
        parames.put("mode", "deletework");
        parames.put("KeyId", keyid);
        return this.postResult(parames);
    }
    
    /**
     * Same fields as setVCardToService plus both label lists serialized with toSaveString.
     * Precondition: getLabelList and getDefineLabelList must return non-null lists, because
     * toSaveString is called on them with no check.
     */
    public ResultEx setVCardExToService(VCard vcard){
        Map<String, String> parames = this.getBaseParame();
        parames.put("mode", "savevcardex");
        parames.put("KeyId", vcard.getKeyId());
        parames.put("Account", vcard.getAccount());
        parames.put("CName", vcard.getCName());
        parames.put("Ename", vcard.getEName());
        parames.put("Sex", String.valueOf(vcard.getSex()));
        parames.put("Sign1", vcard.getSign1());
        parames.put("Sign2", vcard.getSign2());
        parames.put("Sign3", vcard.getSign3());
        parames.put("Sign4", vcard.getSign4());
        parames.put("Sign5", vcard.getSign5());
        parames.put("NativePlace", vcard.getNativePlace());
        parames.put("Industry", vcard.getIndustry());
        parames.put("BindingMobile", vcard.getBindingMobile());
        parames.put("School", vcard.getSchool());
        parames.put("Business", vcard.getBusiness());
        parames.put("Profession", vcard.getProfession());
        parames.put("lableList", vcard.getLabelList().toSaveString());
        parames.put("defineLableList", vcard.getDefineLabelList().toSaveString());
        return this.postResult(parames);
    }


    /**
     * Callback that receives a VCard once it has been loaded.
     */
    public interface OnVcardLoadedListener{
        public void OnVcardLoaded(VCard vcard);
    }
}
