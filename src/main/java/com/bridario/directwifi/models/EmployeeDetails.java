/*
 * Holds one employee record as a row mapped by ORMLite, with personal, address, payroll, login and
 * device values each in its own column, plus a collection of settings rows linked to it. Values go
 * in and out through plain getters and setters that assign or return the field with no checks or
 * conversion. The database supplies empId on insert, but equals and hashCode compare by value over
 * most columns and the settings collection, not by id alone. toString builds a one-line dump in
 * which the password is masked.
 */
package com.bridario.directwifi.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Because the annotation gives no table name, ORMLite derives one from the class, so renaming the
 * class changes which table it maps to. ORMLite also needs a no-argument constructor to build rows
 * on query, and the implicit default constructor provides it.
 */
@DatabaseTable
public class EmployeeDetails {

		@DatabaseField
		private String reqAuth;

		/**
		 * With generatedId the database assigns the key when empId is null at insert time.
		 * allowGeneratedIdInsert lets a caller-set non-null empId be written as given instead. The
		 * Integer wrapper is what makes null mean unassigned here.
		 */
		@DatabaseField(generatedId= true, allowGeneratedIdInsert=true)
		private Integer empId;

		@DatabaseField
		private Integer accountId;

		@DatabaseField
		private Integer fbStatus;

		/**
		 * Holds SettingsDetails rows whose foreign field points back to this employee. ORMLite
		 * fills it on query by replacing the field with its own collection type. The ArrayList
		 * initializer only covers instances built in code, so getSettingsDetails never returns
		 * null for a new object unless it is set to null.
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

		/**
		 * validUpto, joinDate, lastlogin, regDate and lastUpdate are stored as plain strings.
		 * Nothing here parses them, so any ordering or comparison on them is textual. For example,
		 * "9" sorts after "10".
		 */
		@DatabaseField
		private String validUpto;		

		@DatabaseField
		private String joinDate;		

		@DatabaseField
		private String esiNo;						

		@DatabaseField
		private String pfNo;

		/**
		 * The wrapper type lets null mean "not set" rather than zero.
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
		 * As a Long, the phone number keeps only digits. A leading zero or a plus sign cannot be
		 * stored, so "0123" reads back as 123. Null means no number.
		 */
		@DatabaseField
		private Long phoneNumber;

		@DatabaseField
		private String lastlogin;

		/**
		 * Integer rather than int, so a row with no access code reads back as null. A primitive
		 * would default to zero.
		 */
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
		 * Rows created through this class hold "a" unless it is set otherwise.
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
		 * Setting a non-null id before create makes ORMLite insert that exact key, because
		 * allowGeneratedIdInsert is on. Leave it null to get a generated one.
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

		/**
		 * Passing null here replaces the default "a", and the row then stores null. Because equals
		 * compares trxSource, that record no longer equals one left at the default.
		 */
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
			// Returns the live collection held in the field, not a copy. Adding or removing
			// elements changes this object's equals and hashCode results.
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
			// Folds every persisted column except deviceAddress, reqAuth, loginType and
			// pushNotifyId into one int, with a null field adding 0. For example, with accessCode
			// null and accountId 7, result goes 1, then 31*1+0 = 31, then 31*31+7 = 968. The int
			// arithmetic wraps on overflow without error. Field order matters: swapping two
			// fields' values changes the hash.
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
			// Unlike equals, empId is folded in mid-sequence here. Only which fields are included
			// must match equals, not the order they are visited in.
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
			
			// Because the settings collection feeds the hash, changing its contents or any other
			// hashed field after storing this object in a HashSet or as a HashMap key leaves the
			// entry under its old hash. Lookups then miss it.
			result = prime * result
					+ ((settingsList == null) ? 0 : settingsList.hashCode());
			result = prime * result + ((zip == null) ? 0 : zip.hashCode());

			return result;
		}
		// Compares the fields that feed hashCode, so equal records hash alike; neither object is changed.
		@Override
		public boolean equals(Object obj) {
			// Same-reference shortcut. Any object equals itself without walking the field checks
			// below.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Uses an exact class match rather than instanceof, so an instance of any subclass
			// never equals an EmployeeDetails and the check stays symmetric.
			if (getClass() != obj.getClass())
				return false;
			// This cast cannot fail, because the exact class check above has already passed.
			EmployeeDetails other = (EmployeeDetails) obj;
			// When both empIds are null the remaining fields decide.
			if (empId == null ? other.empId != null : !empId.equals(other.empId))
				return false;
			// Every block below: a field that is null in one and not in the other, or differs,
			// makes the records unequal. deviceAddress, reqAuth, loginType and pushNotifyId are
			// not compared.
			if (accountId == null) {
				if (other.accountId != null)
					return false;			
				
			} else if (!accountId.equals(other.accountId))
				return false;
			if (fbStatus == null) {
				if (other.fbStatus != null)
					return false;
			} else if (!fbStatus.equals(other.fbStatus))
				return false;
			
			// Compares with the collection's own equals. An ArrayList equals another list only
			// with the same elements in the same order, so the same settings in a different order
			// make the records unequal.
			if (settingsList == null) {
				if (other.settingsList != null)
					return false;		
			} else if (!settingsList.equals(other.settingsList))
				return false;
			
			if (firstName == null) {
				if (other.firstName != null)
					return false;
			} else if (!firstName.equals(other.firstName))
				return false;
			
			if (lastName == null) {
				if (other.lastName != null)
					return false;
			} else if (!lastName.equals(other.lastName))
				return false;
			
			if (publicName == null) {
				if (other.publicName != null)
					return false;
			} else if (!publicName.equals(other.publicName))
				return false;
			
			if (emailId == null) {
				if (other.emailId != null)
					return false;
			} else if (!emailId.equals(other.emailId))
				return false;
			
			if (address1 == null) {
				if (other.address1 != null)
					return false;
			} else if (!address1.equals(other.address1))
				return false;
			
			if (address2 == null) {
				if (other.address2 != null)
					return false;
			} else if (!address2.equals(other.address2))
				return false;
			
			if (cityCd == null) {
				if (other.cityCd != null)
					return false;
			} else if (!cityCd.equals(other.cityCd))
				return false;	
				
			if (zip == null) {
				if (other.zip != null)
					return false;
			} else if (!zip.equals(other.zip))
				return false;			
			
			if (stateCd == null) {
				if (other.stateCd != null)
					return false;
			} else if (!stateCd.equals(other.stateCd))
				return false;
			
			if (countryCd == null) {
				if (other.countryCd != null)
					return false;
			} else if (!countryCd.equals(other.countryCd))
				return false;

			// The password values take part in equality as stored strings. Two records differing
			// only in password are unequal, even though toString shows both as "[hidden]".
			if (password == null) {
				if (other.password != null)
					return false;
			} else if (!password.equals(other.password))
				return false;
					
			if (license == null) {
				if (other.license != null)
					return false;
			} else if (!license.equals(other.license))
				return false;	
			
			if (validUpto == null) {
				if (other.validUpto != null)
					return false;
			} else if (!validUpto.equals(other.validUpto))
				return false;		
												
			if (joinDate == null) {
				if (other.joinDate != null)
					return false;
			} else if (!joinDate.equals(other.joinDate))
				return false;			
			
			if (esiNo == null) {
				if (other.esiNo != null)
					return false;
			} else if (!esiNo.equals(other.esiNo))
				return false;
			
			if (pfNo == null) {
				if (other.pfNo != null)
					return false;
			} else if (!pfNo.equals(other.pfNo))
				return false;
			
			// Double.equals compares bit patterns, so 0.0 and -0.0 count as different, while NaN counts as equal to NaN.
			if (monthySal == null) {
				if (other.monthySal != null)
					return false;
			} else if (!monthySal.equals(other.monthySal))
				return false;
			
			if (dailySal == null) {
				if (other.dailySal != null)
					return false;
			} else if (!dailySal.equals(other.dailySal))
				return false;
			
			if (nightAllowance == null) {
				if (other.nightAllowance != null)
					return false;
			} else if (!nightAllowance.equals(other.nightAllowance))
				return false;

			if (documents == null) {
				if (other.documents != null)
					return false;
			} else if (!documents.equals(other.documents))
				return false;
			
			if (photos == null) {
				if (other.photos != null)
					return false;
			} else if (!photos.equals(other.photos))
				return false;
			
			// Long.equals compares numeric values of the same boxed type, so 123 here equals 123
			// in the other record regardless of how each was loaded.
			if (phoneNumber == null) {
				if (other.phoneNumber != null)
					return false;
			} else if (!phoneNumber.equals(other.phoneNumber))
				return false;

			if (lastlogin == null) {
				if (other.lastlogin != null)
					return false;
			} else if (!lastlogin.equals(other.lastlogin))
				return false;

			if (regDate == null) {
				if (other.regDate != null)
					return false;
			} else if (!regDate.equals(other.regDate))
				return false;

			// accessCode is the last Integer column checked. Like accountId and fbStatus,
			// Integer.equals compares values, not references, so boxed values outside the small
			// cached range still compare correctly.
			if (accessCode == null) {
				if (other.accessCode != null)
					return false;
			} else if (!accessCode.equals(other.accessCode))
				return false;
			
			if (favCar == null) {
				if (other.favCar != null)
					return false;
			} else if (!favCar.equals(other.favCar))
				return false;

			if (info == null) {
				if (other.info != null)
					return false;
			} else if (!info.equals(other.info))
				return false;
			
			if (provider == null) {
				if (other.provider != null)
					return false;
			} else if (!provider.equals(other.provider))
				return false;

			if (providerId == null) {
				if (other.providerId != null)
					return false;
			} else if (!providerId.equals(other.providerId))
				return false;			

			// A record built in code carries "a" until changed. A record read back carries
			// whatever the column held, possibly null, so the two can differ here even when all
			// other fields match.
			if (trxSource == null) {
				if (other.trxSource != null)
					return false;
			} else if (!trxSource.equals(other.trxSource))
				return false;

			if (userStatus == null) {
				if (other.userStatus != null)
					return false;
			} else if (!userStatus.equals(other.userStatus))
				return false;

			if (lastUpdate == null) {
				if (other.lastUpdate != null)
					return false;
			} else if (!lastUpdate.equals(other.lastUpdate))
				return false;

			// Reached only when every compared field pair is either both null or equal. The
			// uncompared fields listed above may still differ.
			return true;
		}

		@Override
		public String toString() {
			// Lists the fields in declaration order, omitting reqAuth, deviceAddress, loginType
			// and pushNotifyId. A null field prints as "null". The password prints as null when
			// unset and as "[hidden]" otherwise, so its presence shows but its value does not.
			// settingsList is printed through its own toString, so its output depends on the
			// collection type held at that moment.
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
					+ ", password=" + (password == null ? null : "[hidden]")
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
