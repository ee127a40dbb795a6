/*
 * Holds integer identifiers for named text appearances, themes and widget styles as static final
 * fields on a final class, with no methods and no state beyond these values. Names use four
 * prefixes, TextAppearance_, Theme_AppCompat_, Theme_ and Widget_, and each prefix's values form
 * one unbroken run of consecutive integers with no repeats. Fields are listed alphabetically by
 * name rather than by value, so the order of declarations does not show the order of values. All
 * but one field is set inline; the remaining one is assigned in the static initializer at the end
 * of the class.
 */
package app.ui.resources;

/**
 * Callers read these fields directly by name; the class declares no instance members, so creating
 * an instance gives access to nothing beyond the static fields.
 */
public final class StyleResources {
    /**
     * The TextAppearance_ group covers the 24 consecutive values 2131951867 through 2131951890,
     * with each name mapping to exactly one value in that range.
     */
    public static final int TextAppearance_Leanback = 2131951867;
    /**
     * A name ending in Base takes a value after every name that extends it with an underscore:
     * this field is 2131951890, one past the last TextAppearance_Leanback_ entry at 2131951889.
     */
    public static final int TextAppearance_LeanbackBase = 2131951890;
    public static final int TextAppearance_Leanback_DetailsActionButton = 2131951868;
    public static final int TextAppearance_Leanback_DetailsDescriptionBody = 2131951869;
    public static final int TextAppearance_Leanback_DetailsDescriptionSubtitle = 2131951870;
    public static final int TextAppearance_Leanback_DetailsDescriptionTitle = 2131951871;
    public static final int TextAppearance_Leanback_ErrorMessage = 2131951872;
    public static final int TextAppearance_Leanback_Header = 2131951873;
    public static final int TextAppearance_Leanback_Header_Section = 2131951874;
    public static final int TextAppearance_Leanback_ImageCardView = 2131951875;
    public static final int TextAppearance_Leanback_ImageCardView_Content = 2131951876;
    public static final int TextAppearance_Leanback_ImageCardView_Title = 2131951877;
    public static final int TextAppearance_Leanback_PlaybackControlLabel = 2131951878;
    public static final int TextAppearance_Leanback_PlaybackControlsTime = 2131951879;
    public static final int TextAppearance_Leanback_PlaybackMediaItemDuration = 2131951880;
    public static final int TextAppearance_Leanback_PlaybackMediaItemName = 2131951881;
    public static final int TextAppearance_Leanback_PlaybackMediaItemNumber = 2131951882;
    public static final int TextAppearance_Leanback_PlaybackMediaListHeaderTitle = 2131951883;
    public static final int TextAppearance_Leanback_Row_Header = 2131951884;
    public static final int TextAppearance_Leanback_Row_Header_Description = 2131951885;
    public static final int TextAppearance_Leanback_Row_HoverCardDescription = 2131951886;
    public static final int TextAppearance_Leanback_Row_HoverCardTitle = 2131951887;
    /**
     * Declared without a value here and assigned 2131951888 in the static block, so unlike its
     * neighbours it is not a compile-time constant. Java therefore cannot use it as a switch case
     * label or an annotation argument, and other classes read it at run time instead of having the
     * number inlined when they compile.
     */
    public static final int TextAppearance_Leanback_SearchTextEdit;
    public static final int TextAppearance_Leanback_Title = 2131951889;
    /**
     * The Theme_AppCompat_ group spans the 11 consecutive values 2131951908 through 2131951918,
     * starting 18 past the end of the TextAppearance_ run.
     */
    public static final int Theme_AppCompat_Leanback = 2131951908;
    /**
     * As with the other Base names, this one is the last value of its group, 2131951918, even
     * though it is listed second.
     */
    public static final int Theme_AppCompat_LeanbackBase = 2131951918;
    public static final int Theme_AppCompat_Leanback_Browse = 2131951909;
    public static final int Theme_AppCompat_Leanback_Details = 2131951910;
    public static final int Theme_AppCompat_Leanback_Details_NoSharedElementTransition = 2131951911;
    public static final int Theme_AppCompat_Leanback_GuidedStep = 2131951912;
    /**
     * GuidedStepBase, 2131951915, is numbered after both GuidedStep_Half entries, 2131951913 and
     * 2131951914, because the Base name sorts after the names that extend GuidedStep with an
     * underscore.
     */
    public static final int Theme_AppCompat_Leanback_GuidedStepBase = 2131951915;
    public static final int Theme_AppCompat_Leanback_GuidedStep_Half = 2131951913;
    public static final int Theme_AppCompat_Leanback_GuidedStep_HalfBase = 2131951914;
    public static final int Theme_AppCompat_Leanback_Onboarding = 2131951916;
    public static final int Theme_AppCompat_Leanback_VerticalGrid = 2131951917;
    /**
     * The Theme_ group uses the same suffixes as the Theme_AppCompat_ group, and each value here
     * is 19 greater than its counterpart there; for example Theme_Leanback_Browse is 2131951909 +
     * 19 = 2131951928, and Theme_LeanbackBase is 2131951918 + 19 = 2131951937.
     */
    public static final int Theme_Leanback = 2131951927;
    public static final int Theme_LeanbackBase = 2131951937;
    public static final int Theme_Leanback_Browse = 2131951928;
    public static final int Theme_Leanback_Details = 2131951929;
    public static final int Theme_Leanback_Details_NoSharedElementTransition = 2131951930;
    public static final int Theme_Leanback_GuidedStep = 2131951931;
    public static final int Theme_Leanback_GuidedStepBase = 2131951934;
    public static final int Theme_Leanback_GuidedStep_Half = 2131951932;
    public static final int Theme_Leanback_GuidedStep_HalfBase = 2131951933;
    public static final int Theme_Leanback_Onboarding = 2131951935;
    public static final int Theme_Leanback_VerticalGrid = 2131951936;
    /**
     * The Widget_ group covers the 80 consecutive values 2131952030 through 2131952109 and is the
     * largest of the four groups.
     */
    public static final int Widget_Leanback = 2131952030;
    /**
     * Again the Base entry holds the highest value of its group, 2131952109, although it appears
     * second in the list.
     */
    public static final int Widget_LeanbackBase = 2131952109;
    public static final int Widget_Leanback_BaseCardViewStyle = 2131952031;
    public static final int Widget_Leanback_DetailsActionButtonStyle = 2131952032;
    public static final int Widget_Leanback_DetailsActionButtonStyleBase = 2131952033;
    public static final int Widget_Leanback_DetailsDescriptionBodyStyle = 2131952034;
    public static final int Widget_Leanback_DetailsDescriptionSubtitleStyle = 2131952035;
    public static final int Widget_Leanback_DetailsDescriptionTitleStyle = 2131952036;
    public static final int Widget_Leanback_ErrorMessageStyle = 2131952037;
    public static final int Widget_Leanback_GridItems = 2131952038;
    public static final int Widget_Leanback_GridItems_VerticalGridView = 2131952039;
    public static final int Widget_Leanback_GuidanceBreadcrumbStyle = 2131952040;
    public static final int Widget_Leanback_GuidanceContainerStyle = 2131952041;
    public static final int Widget_Leanback_GuidanceDescriptionStyle = 2131952042;
    public static final int Widget_Leanback_GuidanceIconStyle = 2131952043;
    public static final int Widget_Leanback_GuidanceTitleStyle = 2131952044;
    public static final int Widget_Leanback_GuidedActionItemCheckmarkStyle = 2131952045;
    public static final int Widget_Leanback_GuidedActionItemChevronStyle = 2131952046;
    public static final int Widget_Leanback_GuidedActionItemContainerStyle = 2131952047;
    public static final int Widget_Leanback_GuidedActionItemContentStyle = 2131952048;
    public static final int Widget_Leanback_GuidedActionItemDescriptionStyle = 2131952049;
    public static final int Widget_Leanback_GuidedActionItemIconStyle = 2131952050;
    public static final int Widget_Leanback_GuidedActionItemTitleStyle = 2131952051;
    public static final int Widget_Leanback_GuidedActionsContainerStyle = 2131952052;
    public static final int Widget_Leanback_GuidedActionsListStyle = 2131952053;
    public static final int Widget_Leanback_GuidedActionsSelectorStyle = 2131952054;
    public static final int Widget_Leanback_GuidedButtonActionsListStyle = 2131952055;
    public static final int Widget_Leanback_GuidedSubActionsListStyle = 2131952056;
    public static final int Widget_Leanback_Header = 2131952057;
    public static final int Widget_Leanback_Header_Section = 2131952058;
    public static final int Widget_Leanback_Headers = 2131952059;
    public static final int Widget_Leanback_Headers_VerticalGridView = 2131952060;
    public static final int Widget_Leanback_ImageCardView = 2131952061;
    /**
     * This field's value, 2131952067, follows the five ImageCardView_ sub-entries at 2131952062 to
     * 2131952066 even though it is declared before them, because in the value sequence an
     * underscore-extended name comes before the same name followed directly by letters.
     */
    public static final int Widget_Leanback_ImageCardViewStyle = 2131952067;
    public static final int Widget_Leanback_ImageCardView_BadgeStyle = 2131952062;
    public static final int Widget_Leanback_ImageCardView_ContentStyle = 2131952063;
    public static final int Widget_Leanback_ImageCardView_ImageStyle = 2131952064;
    public static final int Widget_Leanback_ImageCardView_InfoAreaStyle = 2131952065;
    public static final int Widget_Leanback_ImageCardView_TitleStyle = 2131952066;
    public static final int Widget_Leanback_OnboardingDescriptionStyle = 2131952068;
    public static final int Widget_Leanback_OnboardingHeaderStyle = 2131952069;
    public static final int Widget_Leanback_OnboardingLogoStyle = 2131952070;
    public static final int Widget_Leanback_OnboardingMainIconStyle = 2131952071;
    public static final int Widget_Leanback_OnboardingNavigatorContainerStyle = 2131952072;
    public static final int Widget_Leanback_OnboardingPageIndicatorStyle = 2131952073;
    public static final int Widget_Leanback_OnboardingStartButtonStyle = 2131952074;
    public static final int Widget_Leanback_OnboardingStartButtonStyleBase = 2131952075;
    public static final int Widget_Leanback_OnboardingTitleStyle = 2131952076;
    /**
     * The three PickerStyle_ entries that follow take the next three values after this one,
     * 2131952078 to 2131952080, keeping the parent name immediately ahead of its extensions.
     */
    public static final int Widget_Leanback_PickerStyle = 2131952077;
    public static final int Widget_Leanback_PickerStyle_DatePickerStyle = 2131952078;
    public static final int Widget_Leanback_PickerStyle_PinPickerStyle = 2131952079;
    public static final int Widget_Leanback_PickerStyle_TimePickerStyle = 2131952080;
    public static final int Widget_Leanback_PlaybackControlLabelStyle = 2131952081;
    public static final int Widget_Leanback_PlaybackControlsActionIconsStyle = 2131952082;
    public static final int Widget_Leanback_PlaybackControlsButtonStyle = 2131952083;
    public static final int Widget_Leanback_PlaybackControlsTimeStyle = 2131952084;
    public static final int Widget_Leanback_PlaybackMediaItemDetailsStyle = 2131952085;
    public static final int Widget_Leanback_PlaybackMediaItemDurationStyle = 2131952086;
    public static final int Widget_Leanback_PlaybackMediaItemNameStyle = 2131952087;
    public static final int Widget_Leanback_PlaybackMediaItemNumberStyle = 2131952088;
    public static final int Widget_Leanback_PlaybackMediaItemNumberViewFlipperStyle = 2131952089;
    public static final int Widget_Leanback_PlaybackMediaItemRowStyle = 2131952090;
    public static final int Widget_Leanback_PlaybackMediaItemSeparatorStyle = 2131952091;
    public static final int Widget_Leanback_PlaybackMediaListHeaderStyle = 2131952092;
    public static final int Widget_Leanback_PlaybackMediaListHeaderTitleStyle = 2131952093;
    public static final int Widget_Leanback_PlaybackRow = 2131952094;
    public static final int Widget_Leanback_Row = 2131952095;
    public static final int Widget_Leanback_Row_Header = 2131952096;
    /**
     * HeaderDock, 2131952098, is declared before Header_Description yet has a value one greater
     * than it, following the same value ordering as the ImageCardView entries.
     */
    public static final int Widget_Leanback_Row_HeaderDock = 2131952098;
    public static final int Widget_Leanback_Row_Header_Description = 2131952097;
    public static final int Widget_Leanback_Row_HorizontalGridView = 2131952099;
    public static final int Widget_Leanback_Row_HoverCardDescription = 2131952100;
    public static final int Widget_Leanback_Row_HoverCardTitle = 2131952101;
    public static final int Widget_Leanback_Rows = 2131952102;
    public static final int Widget_Leanback_Rows_VerticalGridView = 2131952103;
    public static final int Widget_Leanback_SearchOrbViewStyle = 2131952104;
    public static final int Widget_Leanback_Title = 2131952105;
    /**
     * TitleView takes 2131952108, after Title_Icon at 2131952106 and Title_Text at 2131952107, so
     * the last three declarations are not in increasing value order.
     */
    public static final int Widget_Leanback_TitleView = 2131952108;
    public static final int Widget_Leanback_Title_Icon = 2131952106;
    public static final int Widget_Leanback_Title_Text = 2131952107;

    static {
        // The only statement run when the class initializes. The field declared above has no
        // inline value, so this assignment must stay in the static block for the final field to be
        // definitely assigned; removing it makes the class fail to compile.
        TextAppearance_Leanback_SearchTextEdit = 2131951888;
    }
}
