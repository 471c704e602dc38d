package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ORMLite entity. No name is given, so the table name comes from the class name. No constructor is
 * declared, so the implicit no-arg constructor ORMLite needs to build rows exists. A constructor
 * with arguments would need an explicit no-arg one added beside it.
 */
@DatabaseTable
public class EmployeeDetails {

		@DatabaseField
		private String reqAuth;

		/**
		 * A null empId lets the database generate the id on create. Because allowGeneratedIdInsert
		 * is set, a non-null value is inserted as given instead.
		 */
		@DatabaseField(generatedId= true, allowGeneratedIdInsert=true)
		private Integer empId;

		@DatabaseField
		private Integer accountId;

		@DatabaseField
		private Integer fbStatus;

		/**
		 * Not a column of this table. ORMLite fills it from SettingsDetails rows that point back
		 * to this record. A new instance starts with an empty list rather than null.
		 */
		@ForeignCollectionField
		private Collection<SettingsDetails> settingsList = new ArrayList<SettingsDetails>();

		@DatabaseField
		private String firstName;

		@DatabaseField
		private String lastName;

		@DatabaseField
		private String publicName;

		@DatabaseField
		private String emailId;

		@DatabaseField
		private String profileImage;

		@DatabaseField
		private String address1;

		@DatabaseField
		private String address2;

		@DatabaseField
		private String cityCd;

		@DatabaseField
		private String zip;

		@DatabaseField
		private String countryCd;

		@DatabaseField
		private String stateCd;

		@DatabaseField
		private String password;

		@DatabaseField
		private String license;

		@DatabaseField
		private String validUpto;		

		/**
		 * Stored as free text; no date format is checked or converted here, so every writer must
		 * use the same format for comparisons to work.
		 */
		@DatabaseField
		private String joinDate;		

		@DatabaseField
		private String esiNo;						

		@DatabaseField
		private String pfNo;

		/**
		 * The wrapper type lets null mean "not set", which the merge in equals treats as "keep the
		 * current value" rather than as zero.
		 */
		@DatabaseField
		private Double monthySal;	

		@DatabaseField
		private Double dailySal;	

		@DatabaseField
		private Double nightAllowance;	

		@DatabaseField
		private String documents;						

		@DatabaseField
		private String photos;						

		/**
		 * Held as a number, so leading zeros and a leading plus sign cannot be kept. For example,
		 * 0044 is stored as 44.
		 */
		@DatabaseField
		private Long phoneNumber;

		/**
		 * Free text like the other date fields; equals compares it only as a string.
		 */
		@DatabaseField
		private String lastlogin;

		@DatabaseField
		private Integer accessCode;

		@DatabaseField
		private String favCar;

		@DatabaseField
		private String info;

  		@DatabaseField
		private String deviceAddress;

  		@DatabaseField
		private String provider;
  		@DatabaseField
		private String providerId;
  		@DatabaseField
		private String loginType;
  		@DatabaseField
		private String pushNotifyId;
		/**
		 * Rows created through this class hold "a" unless it is set otherwise. Because the merge
		 * in equals never copies a null, the value stays non-null unless setTrxSource(null) is
		 * called.
		 */
		@DatabaseField
		private String trxSource = "a";

  		@DatabaseField
  		private String userStatus;
  		
		@DatabaseField
		private String regDate;		

		@DatabaseField
		private String lastUpdate;
		
		public void setReqAuth(String reqAuth) {
			this.reqAuth = reqAuth;
		}
		public String getReqAuth() {
			return reqAuth;
		}
		public Integer getEmpId() {
			return empId;
		}
		/**
		 * ORMLite updates and deletes by this id, so changing it on a loaded object makes later
		 * updates target the row with the new id.
		 */
		public void setEmpId(Integer empId) {
			this.empId = empId;
		}
		public Integer getAccountId() {
			return accountId;
		}
		public void setAccountId(Integer accountId) {
			this.accountId = accountId;
		}

		public Integer getFbStatus() {
			return fbStatus;
		}

		public void setFbStatus(Integer fbStatus) {
			this.fbStatus = fbStatus;
		}

		public String getFirstName() {
			return firstName;
		}
		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}
		public String getLastName() {
			return lastName;
		}
		public void setLastName(String lastName) {
			this.lastName = lastName;
		}
		public String getPublicName() {
			return publicName;
		}
		public void setPublicName(String publicName) {
			this.publicName = publicName;
		}
		public String getEmailId() {
			return emailId;
		}
		public void setEmailId(String emailId) {
			this.emailId = emailId;
		}
		public String getProfileImage() {
			return profileImage;
		}
		public void setProfileImage(String profileImage) {
			this.profileImage = profileImage;
		}
		public String getAddress1() {
			return address1;
		}
		public void setAddress1(String address1) {
			this.address1 = address1;
		}
		public String getAddress2() {
			return address2;
		}
		public void setAddress2(String address2) {
			this.address2 = address2;
		}
		public String getCityCd() {
			return cityCd;
		}
		public void setCityCd(String cityCd) {
			this.cityCd = cityCd;
		}
		public String getZip() {
			return zip;
		}
		public void setZip(String zip) {
			this.zip = zip;
		}
		public String getStateCd() {
			return stateCd;
		}
		public void setStateCd(String stateCd) {
			this.stateCd = stateCd;
		}
		public String getCountryCd() {
			return countryCd;
		}
		public void setCountryCd(String countryCd) {
			this.countryCd = countryCd;
		}

		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public String getLicense() {
			return license;
		}
		public void setLicense(String license) {
			this.license = license;
		}

		public String getValidUpto() {
			return validUpto;
		}

		public void setValidUpto(String validUpto) {
			this.validUpto = validUpto;
		}

		public String getJoinDate() {
			return joinDate;
		}
		public void setJoinDate(String joinDate) {
			this.joinDate = joinDate;
		}
		public String getEsiNo() {
			return esiNo;
		}
		public void setEsiNo(String esiNo) {
			this.esiNo = esiNo;
		}
		public String getPfNo() {
			return pfNo;
		}
		public void setPfNo(String pfNo) {
			this.pfNo = pfNo;
		}
		public Double getMonthySal() {
			return monthySal;
		}
		public void setMonthySal(Double monthySal) {
			this.monthySal = monthySal;
		}
		public Double getDailySal() {
			return dailySal;
		}
		public void setDailySal(Double dailySal) {
			this.dailySal = dailySal;
		}
		public Double getNightAllowance() {
			return nightAllowance;
		}
		public void setNightAllowance(Double nightAllowance) {
			this.nightAllowance = nightAllowance;
		}
		public String getDocuments() {
			return documents;
		}
		public void setDocuments(String documents) {
			this.documents = documents;
		}
		public String getPhotos() {
			return photos;
		}
		public void setPhotos(String photos) {
			this.photos = photos;
		}
		public Long getPhoneNumber() {
			return phoneNumber;
		}
		public void setPhoneNumber(Long phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
		public String getLastlogin() {
			return lastlogin;
		}
		public void setLastlogin(String lastlogin) {
			this.lastlogin = lastlogin;
		}
		public String getRegDate() {
			return regDate;
		}
		public void setRegDate(String regDate) {
			this.regDate = regDate;
		}
		public Integer getAccessCode() {
			return accessCode;
		}
		public void setAccessCode(Integer accessCode) {
			this.accessCode = accessCode;
		}
		public String getFavCar() {
			return favCar;
		}
		public void setFavCar(String favCar) {
			this.favCar = favCar;
		}
		public String getInfo() {
			return info;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public String getProvider() {
			return provider;
		}
		public void setProvider(String provider) {
			this.provider = provider;
		}
		public String getProviderId() {
			return providerId;
		}
		public void setProviderId(String providerId) {
			this.providerId = providerId;
		}
		public String getLoginType() {
			return loginType;
		}
		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}

		public String getPushNotifyId() {
			return pushNotifyId;
		}

		public void setPushNotifyId(String pushNotifyId) {
			this.pushNotifyId = pushNotifyId;
		}

		public String getTrxSource() {
			return trxSource;
		}

		public void setTrxSource(String trxSource) {
			this.trxSource = trxSource;
		}
		/**
		 * @param userStatus the userStatus to set
		 */
		public void setUserStatus(String userStatus) {
			this.userStatus = userStatus;
		}
		/**
		 * @return the userStatus
		 */
		public String getUserStatus() {
			return userStatus;
		}

		/**
		 * @param lastUpdate the lastUpdate to set
		 */
		public void setLastUpdate(String lastUpdate) {
			this.lastUpdate = lastUpdate;
		}
		/**
		 * @return the lastUpdate
		 */
		public String getLastUpdate() {
			return lastUpdate;
		}
		/**
		 * Leaves settingsList unchanged; the argument is ignored.
		 */
		public void setSettingsDetails(SettingsDetails settingslist) {
			this.settingsList = settingsList;
		}
		/**
		 * @return the settingsList
		 */
		public Collection<SettingsDetails> getSettingsDetails() {
			// Returns the field itself, not a copy, so adding to or removing from the result
			// changes this object's list.
			return settingsList;
		}

		public void setDeviceAddress (String deviceAddress) {
			this.deviceAddress = deviceAddress;
		}

		public String getDeviceAddress() {
			return deviceAddress;
		}

		@Override
		public int hashCode() {
			// Every field except reqAuth, deviceAddress, loginType and pushNotifyId feeds the
			// hash, so changing any included field, or the contents of settingsList, changes the
			// result. Each step computes result = 31 * result + hash, with null adding 0 and int
			// overflow wrapping. For example, with accessCode null and accountId 5, the first step
			// gives 31 * 1 + 0 = 31 and the second gives 31 * 31 + 5 = 966.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((accessCode == null) ? 0 : accessCode.hashCode());
			result = prime * result
					+ ((accountId == null) ? 0 : accountId.hashCode());
			result = prime * result
					+ ((address1 == null) ? 0 : address1.hashCode());
			result = prime * result
					+ ((address2 == null) ? 0 : address2.hashCode());

			result = prime * result
					+ ((cityCd == null) ? 0 : cityCd.hashCode());
			result = prime * result
					+ ((countryCd == null) ? 0 : countryCd.hashCode());
			result = prime * result
					+ ((dailySal == null) ? 0 : dailySal.hashCode());
			result = prime * result
					+ ((documents == null) ? 0 : documents.hashCode());
			result = prime * result
					+ ((emailId == null) ? 0 : emailId.hashCode());
			result = prime * result + ((empId == null) ? 0 : empId.hashCode());
			result = prime * result
					+ ((esiNo == null) ? 0 : esiNo.hashCode());
			result = prime * result
					+ ((favCar == null) ? 0 : favCar.hashCode());

			result = prime * result
					+ ((fbStatus == null) ? 0 : fbStatus.hashCode());

			result = prime * result
					+ ((firstName == null) ? 0 : firstName.hashCode());
			result = prime * result + ((info == null) ? 0 : info.hashCode());

			result = prime * result
					+ ((joinDate == null) ? 0 : joinDate.hashCode());
			result = prime * result
					+ ((lastName == null) ? 0 : lastName.hashCode());
			result = prime * result
					+ ((lastUpdate == null) ? 0 : lastUpdate.hashCode());
			result = prime * result
					+ ((lastlogin == null) ? 0 : lastlogin.hashCode());

			result = prime * result
					+ ((license == null) ? 0 : license.hashCode());

			result = prime * result
					+ ((monthySal == null) ? 0 : monthySal.hashCode());
			result = prime
					* result
					+ ((nightAllowance == null) ? 0 : nightAllowance.hashCode());

			result = prime * result
					+ ((password == null) ? 0 : password.hashCode());
			result = prime * result + ((pfNo == null) ? 0 : pfNo.hashCode());
			result = prime * result
					+ ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
			result = prime * result
					+ ((photos == null) ? 0 : photos.hashCode());

			result = prime * result
					+ ((provider == null) ? 0 : provider.hashCode());
			result = prime * result
					+ ((providerId == null) ? 0 : providerId.hashCode());
			result = prime * result
					+ ((publicName == null) ? 0 : publicName.hashCode());
			result = prime * result
					+ ((regDate == null) ? 0 : regDate.hashCode());
			result = prime * result
					+ ((stateCd == null) ? 0 : stateCd.hashCode());
			result = prime * result
					+ ((trxSource == null) ? 0 : trxSource.hashCode());
			result = prime * result
					+ ((userStatus == null) ? 0 : userStatus.hashCode());
			result = prime * result
					+ ((validUpto == null) ? 0 : validUpto.hashCode());
			
			result = prime * result
					+ ((settingsList == null) ? 0 : settingsList.hashCode());
			result = prime * result + ((zip == null) ? 0 : zip.hashCode());

			return result;
		}
		// Compares only empId; on a match, copies the other's non-null differing fields into this object.
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Uses exact class equality, so an instance of a subclass never equals an
			// EmployeeDetails, even with the same empId.
			if (getClass() != obj.getClass())
				return false;
			EmployeeDetails other = (EmployeeDetails) obj;
			// This early return has to stay ahead of the copy blocks below, so a record with a
			// different empId is never modified. When both empIds are null the records count as
			// equal, and the merge still runs.
			if (empId == null ? other.empId != null : !empId.equals(other.empId))
				return false;
			// Merge rule for every block below: a non-null value in other replaces this field, and
			// a null in other never clears it. lastUpdate, deviceAddress, reqAuth, loginType and
			// pushNotifyId are never copied.
			if (accountId == null) {
				if (other.accountId != null)
					accountId = other.accountId;			
				
			} else if (other.accountId != null && !accountId.equals(other.accountId))
				accountId = other.accountId;
			if (fbStatus == null) {
				if (other.fbStatus != null)
					fbStatus = other.fbStatus;
			} else if (other.fbStatus != null && !fbStatus.equals(other.fbStatus))
				fbStatus = other.fbStatus;
			
			// Only the reference is taken over, so afterwards both objects hold the same
			// collection object, and adding to one shows up in the other.
			if (settingsList == null) {
				if (other.settingsList != null)
					settingsList = other.settingsList;		
			} else if (other.settingsList != null && !settingsList.equals(other.settingsList))
				settingsList = other.settingsList;
			
			if (firstName == null) {
				if (other.firstName != null)
					firstName = other.firstName;
			} else if (other.firstName != null && !firstName.equals(other.firstName))
				firstName = other.firstName;
			
			if (lastName == null) {
				if (other.lastName != null)
					lastName = other.lastName;
			} else if (other.lastName != null && !lastName.equals(other.lastName))
				lastName = other.lastName;
			
			if (publicName == null) {
				if (other.publicName != null)
					publicName = other.publicName;
			} else if (other.publicName != null && !publicName.equals(other.publicName))
				publicName = other.publicName;
			
			if (emailId == null) {
				if (other.emailId != null)
					emailId = other.emailId;
			} else if (other.emailId != null && !emailId.equals(other.emailId))
				emailId = other.emailId;
			
			if (address1 == null) {
				if (other.address1 != null)
					address1 = other.address1;
			} else if (other.address1 != null && !address1.equals(other.address1))
				address1 = other.address1;
			
			if (address2 == null) {
				if (other.address2 != null)
					address2 = other.address2;
			} else if (other.address2 != null && !address2.equals(other.address2))
				address2 = other.address2;
			
			if (cityCd == null) {
				if (other.cityCd != null)
					cityCd = other.cityCd;
			} else if (other.cityCd != null && !cityCd.equals(other.cityCd))
				cityCd = other.cityCd;	
				
			if (zip == null) {
				if (other.zip != null)
					zip = other.zip;
			} else if (other.zip != null && !zip.equals(other.zip))
				zip = other.zip;			
			
			if (stateCd == null) {
				if (other.stateCd != null)
					stateCd = other.stateCd;
			} else if (other.stateCd != null && !stateCd.equals(other.stateCd))
				stateCd = other.stateCd;
			
			if (countryCd == null) {
				if (other.countryCd != null)
					countryCd = other.countryCd;
			} else if (other.countryCd != null && !countryCd.equals(other.countryCd))
				countryCd = other.countryCd;

			if (password == null) {
				if (other.password != null)
					password = other.password;
			} else if (other.password != null && !password.equals(other.password))
				password = other.password;
					
			if (license == null) {
				if (other.license != null)
					license = other.license;
			} else if (other.license != null && !license.equals(other.license))
				license = other.license;	
			
			if (validUpto == null) {
				if (other.validUpto != null)
					validUpto = other.validUpto;
			} else if (other.validUpto != null && !validUpto.equals(other.validUpto))
				validUpto = other.validUpto;		
												
			if (joinDate == null) {
				if (other.joinDate != null)
					joinDate = other.joinDate;
			} else if (other.joinDate != null && !joinDate.equals(other.joinDate))
				joinDate = other.joinDate;			
			
			if (esiNo == null) {
				if (other.esiNo != null)
					esiNo = other.esiNo;
			} else if (other.esiNo != null && !esiNo.equals(other.esiNo))
				esiNo = other.esiNo;
			
			if (pfNo == null) {
				if (other.pfNo != null)
					pfNo = other.pfNo;
			} else if (other.pfNo != null && !pfNo.equals(other.pfNo))
				pfNo = other.pfNo;
			
			// Double.equals compares bit patterns, so 0.0 and -0.0 count as different and are
			// copied, while NaN counts as equal to NaN.
			if (monthySal == null) {
				if (other.monthySal != null)
					monthySal = other.monthySal;
			} else if (other.monthySal != null && !monthySal.equals(other.monthySal))
				monthySal = other.monthySal;
			
			if (dailySal == null) {
				if (other.dailySal != null)
					dailySal = other.dailySal;
			} else if (other.dailySal != null && !dailySal.equals(other.dailySal))
				dailySal = other.dailySal;
			
			if (nightAllowance == null) {
				if (other.nightAllowance != null)
					nightAllowance = other.nightAllowance;
			} else if (other.nightAllowance != null && !nightAllowance.equals(other.nightAllowance))
				nightAllowance = other.nightAllowance;

			if (documents == null) {
				if (other.documents != null)
					documents = other.documents;
			} else if (other.documents != null && !documents.equals(other.documents))
				documents = other.documents;
			
			if (photos == null) {
				if (other.photos != null)
					photos = other.photos;
			} else if (other.photos != null && !photos.equals(other.photos))
				photos = other.photos;
			
			if (phoneNumber == null) {
				if (other.phoneNumber != null)
					phoneNumber = other.phoneNumber;
			} else if (other.phoneNumber != null && !phoneNumber.equals(other.phoneNumber))
				phoneNumber = other.phoneNumber;

			if (lastlogin == null) {
				if (other.lastlogin != null)
					lastlogin = other.lastlogin;
			} else if (other.lastlogin != null && !lastlogin.equals(other.lastlogin))
				lastlogin = other.lastlogin;

			if (regDate == null) {
				if (other.regDate != null)
					regDate = other.regDate;
			} else if (other.regDate != null && !regDate.equals(other.regDate))
				regDate = other.regDate;

			if (accessCode == null) {
				if (other.accessCode != null)
					accessCode = other.accessCode;
			} else if (other.accessCode != null && !accessCode.equals(other.accessCode))
				accessCode = other.accessCode;
			
			if (favCar == null) {
				if (other.favCar != null)
					favCar = other.favCar;
			} else if (other.favCar != null && !favCar.equals(other.favCar))
				favCar = other.favCar;

			if (info == null) {
				if (other.info != null)
					info = other.info;
			} else if (other.info != null && !info.equals(other.info))
				info = other.info;
			
			if (provider == null) {
				if (other.provider != null)
					provider = other.provider;
			} else if (other.provider != null && !provider.equals(other.provider))
				provider = other.provider;

			if (providerId == null) {
				if (other.providerId != null)
					providerId = other.providerId;
			} else if (other.providerId != null && !providerId.equals(other.providerId))
				providerId = other.providerId;			

			if (trxSource == null) {
				if (other.trxSource != null)
					trxSource = other.trxSource;
			} else if (other.trxSource != null && !trxSource.equals(other.trxSource))
				trxSource = other.trxSource;

			if (userStatus == null) {
				if (other.userStatus != null)
					userStatus = other.userStatus;
			} else if (other.userStatus != null && !userStatus.equals(other.userStatus))
				userStatus = other.userStatus;

			// Once the empIds match, the answer is always true, whatever the other fields held
			// before the merge.
			return true;
		}

		@Override
		public String toString() {
			return "EmployeeDetails [empId=" + empId
					+ ", accountId=" + accountId
					+ ", fbStatus=" + fbStatus
					+ ",settingsList=" + settingsList
					+ ", firstName=" + firstName
					+ ", lastName=" + lastName
					+ ", publicName=" + publicName
					+ ", emailId=" + emailId					
					+ ", address1=" + address1
					+ ", address2=" + address2
					+ ", cityCd=" + cityCd					
					+ ", zip=" + zip										
					+ ", stateCd=" + stateCd
					+ ", countryCd=" + countryCd			
					+ ", password=" + password
					+ ", license=" + license
					+ ", validUpto=" + validUpto					
					+ ", joinDate=" + joinDate
					+ ", esiNo=" + esiNo
					+ ", pfNo=" + pfNo										
					+ ", monthySal=" + monthySal
					+ ", dailySal=" + dailySal
					+ ", nightAllowance=" + nightAllowance									
					+ ", documents=" + documents
					+ ", photos=" + photos
					+ ", phoneNumber=" + phoneNumber					
					+ ", lastlogin=" + lastlogin
					+ ", regDate=" + regDate
					+ ", accessCode=" + accessCode
					+ ", favCar=" + favCar
					+ ", info=" + info
					+ ", provider=" + provider
					+ ", providerId=" + providerId
					+ ", trxSource=" + trxSource
					+ ", userStatus=" + userStatus
					+ ", lastUpdate=" + lastUpdate
					+ "]";
		}

}
