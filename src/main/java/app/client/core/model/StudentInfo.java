/*
 * Holds one linked student's profile: school, class, enrollment, parents' contact details, ids and
 * web links. Every value but feeDue is a String, ids included, and each has a public field with a
 * getter and setter that only read or write it. feeDue has a setter but no getter and is read only
 * inverted, through isAllMenus. A field that is never set stays null, and feeDue stays false, so
 * isAllMenus is true until setFeeDue(true). In the shown code SiblingAdapter reads getName,
 * getClassName, getSectionName and getStudentEnrollmentId.
 */
package app.client.core.model;

/**
 * A student profile linked to the parent's account, as Get_Student_SiblingAccounts lists it.
 */
public class StudentInfo {

    /**
     * Put as is into the profile row's name text, where TextView shows a null as empty text.
     */
    public String name;
    public String locationName;
    /**
     * Ids such as this are kept as text, not numbers, and of all the id fields only
     * studentEnrollmentId is parsed by the shown code.
     */
    public String locId;
    public String organisationName;
    public String orgnizationId;
    public String branchName;
    public String branchId;
    public String branchAddress;
    /**
     * Printed after className as "class - section" in the row, and string joining turns a null
     * into the word null, so className "5" with no section shows "5 - null".
     */
    public String sectionName;
    /**
     * The first half of the row's class text.
     */
    public String className;
    public String academicYear;
    public String enrollmentCode;
    /**
     * Kept in whatever text form it was given, and nothing here parses it.
     */
    public String dateOfBirth;
    public String gender;
    public String fatherName;
    public String motherName;
    public String fatherPhone;
    public String motherPhone;
    public String fatherEmail;
    public String motherEmail;
    public String studentReferencesCode;
    public String classGroupName;
    public String address;
    /**
     * Kept as text, and nothing here loads it.
     */
    public String profilePicPath;
    public String academicYearId;
    public String classId;
    public String branchSectionId;
    /**
     * Must be decimal text for the remove control to work. SiblingAdapter compares it with the
     * signed-in id turned to text and parses it on click, so "104" matches 104 but "0104" does
     * not, though both parse to 104. A null here fails Integer.parseInt with
     * NumberFormatException.
     */
    public String studentEnrollmentId;
    public String userId;
    public String classTeacherName;
    public String bloodGroup;
    public String aadharNo;
    public String userTypeId;
    public String courseId;
    public String courseTypeId;
    public String courseYearId;
    /**
     * The three Guid fields sit beside the id fields, and none of the shown code reads them.
     */
    public String studentGuid;
    public String branchGuid;
    public String orgGuid;
    /**
     * The web addresses from here down are held as given, and none of the shown code opens them.
     */
    public String facebookUrl;
    public String linkedInUrl;
    public String instagramUrl;
    public String tumblrUrl;
    public String twitterUrl;
    public String youTubeUrl;
    public String branchWebsiteUrl;
    /**
     * Has no getter and is read only through isAllMenus, inverted.
     */
    public boolean feeDue;

    /**
     * Each getter returns the field itself, and because the fields are public a value may also be
     * changed without its setter.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    public String getOrgnizationId() {
        return orgnizationId;
    }

    public void setOrgnizationId(String orgnizationId) {
        this.orgnizationId = orgnizationId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }

    public String getEnrollmentCode() {
        return enrollmentCode;
    }

    public void setEnrollmentCode(String enrollmentCode) {
        this.enrollmentCode = enrollmentCode;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getFatherPhone() {
        return fatherPhone;
    }

    public void setFatherPhone(String fatherPhone) {
        this.fatherPhone = fatherPhone;
    }

    public String getMotherPhone() {
        return motherPhone;
    }

    public void setMotherPhone(String motherPhone) {
        this.motherPhone = motherPhone;
    }

    public String getFatherEmail() {
        return fatherEmail;
    }

    public void setFatherEmail(String fatherEmail) {
        this.fatherEmail = fatherEmail;
    }

    public String getMotherEmail() {
        return motherEmail;
    }

    public void setMotherEmail(String motherEmail) {
        this.motherEmail = motherEmail;
    }

    public String getStudentReferencesCode() {
        return studentReferencesCode;
    }

    public void setStudentReferencesCode(String studentReferencesCode) {
        this.studentReferencesCode = studentReferencesCode;
    }

    public String getClassGroupName() {
        return classGroupName;
    }

    public void setClassGroupName(String classGroupName) {
        this.classGroupName = classGroupName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public String getAcademicYearId() {
        return academicYearId;
    }

    public void setAcademicYearId(String academicYearId) {
        this.academicYearId = academicYearId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getBranchSectionId() {
        return branchSectionId;
    }

    public void setBranchSectionId(String branchSectionId) {
        this.branchSectionId = branchSectionId;
    }

    /**
     * Returned exactly as stored, so any trimming or formatting of the id must happen before it is
     * set.
     */
    public String getStudentEnrollmentId() {
        return studentEnrollmentId;
    }

    public void setStudentEnrollmentId(String studentEnrollmentId) {
        this.studentEnrollmentId = studentEnrollmentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClassTeacherName() {
        return classTeacherName;
    }

    public void setClassTeacherName(String classTeacherName) {
        this.classTeacherName = classTeacherName;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getAadharNo() {
        return aadharNo;
    }

    public void setAadharNo(String aadharNo) {
        this.aadharNo = aadharNo;
    }

    public String getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(String userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(String courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public String getCourseYearId() {
        return courseYearId;
    }

    public void setCourseYearId(String courseYearId) {
        this.courseYearId = courseYearId;
    }

    public String getStudentGuid() {
        return studentGuid;
    }

    public void setStudentGuid(String studentGuid) {
        this.studentGuid = studentGuid;
    }

    public String getBranchGuid() {
        return branchGuid;
    }

    public void setBranchGuid(String branchGuid) {
        this.branchGuid = branchGuid;
    }

    public String getOrgGuid() {
        return orgGuid;
    }

    public void setOrgGuid(String orgGuid) {
        this.orgGuid = orgGuid;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public void setLinkedInUrl(String linkedInUrl) {
        this.linkedInUrl = linkedInUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getTumblrUrl() {
        return tumblrUrl;
    }

    public void setTumblrUrl(String tumblrUrl) {
        this.tumblrUrl = tumblrUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getYouTubeUrl() {
        return youTubeUrl;
    }

    public void setYouTubeUrl(String youTubeUrl) {
        this.youTubeUrl = youTubeUrl;
    }

    public String getBranchWebsiteUrl() {
        return branchWebsiteUrl;
    }

    public void setBranchWebsiteUrl(String branchWebsiteUrl) {
        this.branchWebsiteUrl = branchWebsiteUrl;
    }

    /**
     * Besides the public field, this is the only shown way to change feeDue.
     */
    public void setFeeDue(boolean feeDue) {
        this.feeDue = feeDue;
    }

    /**
     * A student with a fee due has not all menus.
     */
    public boolean isAllMenus() {
        // false, which is also the default, gives true, and a due fee gives false.
        return !feeDue;
    }
}
