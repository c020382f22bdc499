/*
 * Builds and drives the login screens: a one-time-created singleton lays out the login form, the
 * password-completion form, the saved-account list and the exit farewell on panels obtained from
 * HallManager. User commands arrive through visit(TextWidget, Widget), which tells the buttons
 * apart by object identity before falling back to their label text, and text edits arrive through
 * visit(Widget, byte). Each login path (autoLogin, the login button, quickLogin) reads the static
 * AccountConfig state, picks a login type in GameConfig, then either starts a LoginManager request
 * or opens the GameConnection socket. The screen field and the button fields are shared state that
 * later methods and callbacks rely on, so showLoginMenu must run before buildLoginForm and before
 * refreshAccountList.
 */
package com.app.net.session;

import com.game.sdk.update.GameConfig;
import com.game.sdk.update.RecordData;
import com.game.core.app.hall.HallManager;
import com.game.engine.app.messaging.MessageSender;
import com.game.core.app.server.ServerListManager;
import com.game.client.app.shop.LoginManager;
import com.game.core.app.settings.SettingsManager;
import com.b.a.game.ui.ByteTest;
import com.b.a.game.ui.PopupUtil;
import com.b.a.game.ui.SpeechBubble;
import com.app.draw.DecoratedPanel;
import com.app.draw.DropdownMenu;
import com.app.draw.GameScreen;
import com.app.draw.Painter;
import com.app.draw.ScrollContainer;
import com.app.draw.TextStyle;
import com.app.draw.layout.LinearLayout;
import com.app.draw.visitor.LayoutVisitor;
import com.app.draw.visitor.NodeVisitor;
import com.b.a.j.widget.CheckBox;
import com.b.a.j.widget.ImageWidget;
import com.b.a.j.widget.InputField;
import com.b.a.j.widget.ListItem;
import com.b.a.j.widget.TextLabel;
import com.b.a.j.widget.TextWidget;
import com.b.a.j.widget.Widget;
import com.b.a.image.ImageLoader;
import com.b.a.io.PacketWriter;
import com.b.a.log.Logger;
import com.game.core.app.GameManager;
import com.b.a.packet.Packet;
import com.game.platform.DeviceInfo;
import com.b.a.sound.SoundPlayer;
import com.b.a.store.RecordStoreManager;
import com.app.core.util.StringUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Acts as the listener for its own panels, input fields, account bubbles and dialogs, so one
 * object receives every command routed from the screens it builds.
 */
public final class LoginScreen implements ByteTest, LayoutVisitor, NodeVisitor{
    /**
     * Set by reLogin and cleared by the constructor and autoLogin; this class only writes it, so
     * readers must be elsewhere.
     */
    public boolean reloginPending;
    /**
     * visit compares incoming sources against these fields by reference, so a command matches only
     * if it is the very instance passed to setCommands. showLoginMenu recreates the first seven on
     * each call, while confirmModifyButton and cancelButton are created once and reused.
     */
    private TextWidget loginButton,  guestButton,  menuButton,  exitButton,  okButton,  selectButton,  deleteButton,  confirmModifyButton,  cancelButton;
    /**
     * visit strips spaces from the chosen item's name and compares it with index 0 (opens the
     * account list) and index 1 (asks to confirm exit), so the order here decides which action
     * each row triggers.
     */
    private String[] menuItems = {"选择帐号","退出游戏"};
    /**
     * Kept between calls so refreshAccountList(false) can show the same list again without
     * rebuilding it.
     */
    private ScrollContainer accountPanel = null;
    /**
     * Copied from the two check boxes when the login button is pressed and then written into
     * AccountConfig once validation passes.
     */
    private boolean  autoLoginFlag=false, rememberFlag=false;
    /**
     * Loaded on the first form build and reused by both check boxes on every later rebuild.
     */
    private Image checkBoxIcon = null;
    private InputField accountField, passwordField, newPasswordField, confirmPasswordField;
    private CheckBox rememberBox, autoLoginBox;
    /**
     * Set by showCompleteRegister. When it is non-null, cancel is sent to it, and
     * onRegisterSuccess keeps the connection open instead of tearing it down.
     */
    private ByteTest callback = null;
    /**
     * Replaced by every method that opens a panel, so the right-command swaps in visit(Widget,
     * byte) act on whichever panel was opened last.
     */
    private DecoratedPanel screen;
    private ScrollContainer form;
    private static LoginScreen instance = null;
    
    /**
     * Creates the instance lazily on the first call; every later call returns that same object,
     * whose fields carry over between screens.
     */
    public static LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }
        return instance;
    }
    
    private LoginScreen() {
        reloginPending = false;
    }
    
    /**
     * Needs screen already set (showLoginMenu does this) and discards any earlier form first. Rows
     * are placed at fixed fractions of the inner height: user 5/13, password 7/13, remember 9/14,
     * auto-login 11/14. For an inner height of 260 these come to 100, 140, 167 and 204.
     */
    private void buildLoginForm() {
        if (form != null) {
            form.removeAllChildren();
            form.release();
            form = null;
        }
        form = new ScrollContainer();
        form.setKeyCodes(new int[]{6, 1});
        form.setBounds(screen.innerX, screen.innerY, screen.innerWidth, screen.innerHeight);
        if (form == null) {
            buildLoginForm();
        }
        //设置logo
        ImageWidget logoImg = new ImageWidget(HallManager.getInstance().getLogoImage());
        // Centres the logo horizontally: with an inner width of 240 and a logo 120 wide, the
        // offset is (240-120)>>1 = 60.
        logoImg.offsetX = (screen.innerWidth - logoImg.prefWidth) >> 1;
        logoImg.offsetY = screen.innerHeight / 25;
        logoImg.layout();
        form.addChild(logoImg);

        int labelWidth;
        // The labels start one eighth of the way in, and the gap to the fields is one sixteenth:
        // an inner width of 240 gives 30 and 15.
        int labelStartPosition = screen.innerWidth >> 3;
        int spaceWidth = screen.innerWidth >> 4;
        TextLabel userLabel = new TextLabel();
        userLabel.getRenderer().setFont(TextStyle.defaultFont);
        userLabel.setText("用户名");
        userLabel.setColor(0);
        userLabel.offsetX = labelStartPosition;
        userLabel.offsetY = (screen.innerHeight *5/13) ;

        TextLabel passwordLabel = new TextLabel();
        passwordLabel.setText("密   码");
        passwordLabel.setColor(0);
        passwordLabel.getRenderer().setFont(TextStyle.defaultFont);
        // Shifts the password label right by half the width difference so that it sits centred
        // under the user label.
        passwordLabel.offsetX = labelStartPosition + ((userLabel.prefWidth - passwordLabel.prefWidth)>> 1);
        passwordLabel.offsetY = (screen.innerHeight * 7 /13);

        // The wider of the two labels sets where both input fields begin, which keeps the fields
        // aligned in one column.
        labelWidth = userLabel.prefWidth > passwordLabel.prefWidth ? userLabel.prefWidth : passwordLabel.prefWidth;
        
        // With an inner width of 240 and a label width of 48, fields start at 30+48+15 = 93 and
        // are 180-48-15 = 117 wide. They therefore end at 210, seven eighths of the width,
        // whatever the label width.
        int startPositionX = labelStartPosition  + labelWidth +spaceWidth;
        int inputFieldWidth = screen.innerWidth * 3  / 4  - labelWidth - spaceWidth;
        accountField = new InputField(inputFieldWidth, 50);
        // Only the account field gets a listener; its edits reach visit(Widget, byte), which swaps
        // the panel's right command between login and guest play.
        accountField.setListener((NodeVisitor) instance);
        accountField.setText(AccountConfig.currentUserId);
        accountField.drawsBackground = true;
        accountField.offsetX = startPositionX;
        // Centres the field vertically on its label: a field 24 high beside a label 16 high is
        // raised by (24-16)>>1 = 4.
        accountField.offsetY = userLabel.offsetY - ((accountField.prefHeight - userLabel.prefHeight) >>1);

        passwordField = new InputField(inputFieldWidth, 20);
        passwordField.setPassword(true);
        passwordField.drawsBackground = true;
        passwordField.setText(AccountConfig.currentPassword);
        passwordField.offsetX = startPositionX;
        passwordField.offsetY = passwordLabel.offsetY - ((passwordField.prefHeight - passwordLabel.prefHeight) >>1);


        if (checkBoxIcon == null) {
            checkBoxIcon = ImageLoader.loadImage("hall_duo");
        }
        // Both check boxes share one empty command widget.
        TextWidget checkBoxCommand = new TextWidget("");
        rememberBox = new CheckBox("记住密码", null, AccountConfig.hasSavedCredentials);
        rememberBox.setIcon(checkBoxIcon);
        rememberBox.layout();
        // The offset and position are set together so the box is placed correctly before the
        // form's own layout runs.
        rememberBox.offsetX = rememberBox.posX = (screen.innerWidth -rememberBox.prefWidth) >>1;
        rememberBox.offsetY = rememberBox.posY = (screen.innerHeight * 9 / 14);
        rememberBox.setCommand(checkBoxCommand);
        
        autoLoginBox = new CheckBox("自动登录", null, AccountConfig.loginEnabled);
        autoLoginBox.setIcon(checkBoxIcon);
        autoLoginBox.layout();
        autoLoginBox.offsetX = autoLoginBox.posX = (screen.innerWidth - autoLoginBox.prefWidth)>>1;
        autoLoginBox.offsetY = autoLoginBox.posY = (screen.innerHeight * 11 / 14) ;
        autoLoginBox.setCommand(checkBoxCommand);

        userLabel.layout();
        form.addChild(userLabel);
        
        passwordLabel.layout();
        form.addChild(passwordLabel);
        
        accountField.layout();
        form.addChild(accountField);
        
        passwordField.layout();
        form.addChild(passwordField);
        
        rememberBox.layout();
        form.addChild(rememberBox);
        
        autoLoginBox.layout();
        form.addChild(autoLoginBox);

        // Registering this object as the panel listener is what routes the panel's command presses
        // into visit.
        screen.addChild(form);
        screen.layout();
        screen.setListener(this);
        GameScreen.getInstance().focusTopView();
        screen.repaint();
    }
    
    /**
     * Closes and then reopens the socket. If the whitelist is busy while login type 4 is active,
     * it first switches to type 3 so the reconnect does not use type 4.
     */
    public final void reLogin() {
        reloginPending = true;
        Logger.logDiagnose("loginAgain");
        GameConnection.getInstance().closeConnection();
        if ((AccountConfig.whitelistBusy && GameConfig.getInstance().getLoginType() == 4)) {
            GameConfig.getInstance().setLoginType((byte) 3);
        }
        GameConnection.getInstance().openSocket();
    }
    
    /**
     * Clears the stored user name, auto-login and auth pair and saves them, tears down the
     * connection, loader and server list, and then runs quickLogin so the guest path reads the
     * cleared state.
     */
    public final void resetAndLoginFree() {
        AccountConfig.hasUserName = false;
        AccountConfig.autoLogin = false;
        AccountConfig.userName = null;
        AccountConfig.authAccount = null;
        AccountConfig.authSecret = null;
        AccountConfig.saveUserAccounts();
        
        Logger.logDiagnose("loginAgainFree");
        GameConnection.getInstance().closeConnection();
        LoginManager.getInstance().releaseLoader();
        ServerListManager.getInstance().reset();
        quickLogin();
    }

    /**
     * 使用用户信息自动登录游戏
     */
    public final void autoLogin() {
        // This panel is replaced again when showLoginMenu opens the hall panel below.
        screen = HallManager.getInstance().openPanel();
        SoundPlayer.getInstance().setVolume((byte)100);
        SettingsManager.allowSpectate = true;
        reloginPending = false;
        // The saved accounts must be loaded before the checks below, because those checks read
        // only AccountConfig fields.
        AccountConfig.loadUserAccounts();
        boolean isLogin = false;
        // A stored user name with no auth pair means login type 3. Otherwise, with auto-login
        // enabled and valid credentials, the type is 3 if the current pair equals the auth pair
        // and 2 if not; when neither case holds, only the menu is shown.
        if (AccountConfig.hasUserName && AccountConfig.authAccount == null && AccountConfig.authSecret == null) {
            GameConfig.getInstance().setLoginType((byte) 3);
            isLogin = true;
        } else if (AccountConfig.loginEnabled && AccountConfig.hasValidCredentials) {
            // For example, a current pair ("u1","p1") with an auth pair ("u1","p1") gives type 3,
            // while a changed password "p2" gives type 2.
            if (AccountConfig.currentUserId.equals(AccountConfig.authAccount) && AccountConfig.currentPassword.equals(AccountConfig.authSecret)) {
                GameConfig.getInstance().setLoginType((byte) 3);
            } else {
                GameConfig.getInstance().setLoginType((byte) 2);
            }
            isLogin = true;
        }

        if (isLogin) {
            PopupUtil.showSimpleMessage("正在自动登录...");
            showLoginMenu();
            // When the login flag loads as true, the LoginManager request is restarted at state 0
            // and no socket is opened here. Otherwise type 3 with autoLogin starts the request at
            // state 2, any other case loads the server list, and the socket is then opened. The
            // login button and quickLogin repeat this pattern.
            if(AccountConfig.loadLoginFlag()){
                LoginManager.getInstance().setState((byte) 0);
                LoginManager.getInstance().startRequest();
            }else{
                if (GameConfig.getInstance().getLoginType() == 3 && AccountConfig.autoLogin) {
                    LoginManager.getInstance().setState((byte) 2);
                    LoginManager.getInstance().startRequest();
                } else {
                    ServerListManager.getInstance().loadServers();
                }
                DeviceInfo.isDebug();
                GameConnection.getInstance().openSocket();
            }
        } else {
            showLoginMenu();
        }
    }
    
    /** 显示用户注册界面或登录表单界面. */
    public final void backToLogin(boolean registering) {
        if(registering && canAutoLogin()){//使用允许自动登录的账号来完成注册
            getInstance().showCompleteRegister(LoginScreen.getInstance(),null);
        }else{
            PopupUtil.setPanelVisible(true);
            PopupUtil.closeDialog();
            Logger.logDiagnose("backLogin");
            GameConnection.getInstance().closeConnection();
            LoginManager.getInstance().releaseLoader();
            ServerListManager.getInstance().reset();
            AccountConfig.loadUserAccounts();
            showLoginMenu();
        }

    }
    
    /**
     * 定义回调对象 
     * 显示完成用户注册界面.
     */
    public final void showCompleteRegister(ByteTest byteTest,String accountName) {
        final String message = "您还未成功注册账户,请您输入密码完成注册.";
        callback = byteTest;
        screen = HallManager.getInstance().openHallPanelWithLogo();
        // Both buttons are created once so that the identity checks in visit keep matching across
        // repeated calls.
        if (confirmModifyButton == null) {
            confirmModifyButton = new TextWidget("确定");
            cancelButton = new TextWidget("取消");
        }
        screen.setCommands(confirmModifyButton, cancelButton);
        screen.setListener(this);
        
        ScrollContainer scrollPane = new ScrollContainer();
        scrollPane.dragEnabled = true;
        scrollPane.setFlags((byte) 1);

        int panelWidth = GameScreen.getInstance().getWidth(); 
        int panelHeight = GameScreen.getInstance().getHeight(); 
        scrollPane.setCustomSize(panelWidth, panelHeight);

        final TextLabel label = new TextLabel(panelWidth - 10);
        label.setText(message+"\n注：密码由数字字符组成,6~20位");
        label.offsetX = 5;
        label.offsetY = 5;
        label.layout();
        int offsetY = 5 + label.prefHeight + 10;
        TextLabel changePassword = new TextLabel();
        changePassword.setText("新  密  码：");
        changePassword.offsetX = 5;
        changePassword.offsetY = offsetY;
        changePassword.layout();
        TextLabel confirm = new TextLabel();
        confirm.setText("确认密码：");
        confirm.offsetX = 5;
        confirm.offsetY = offsetY + (changePassword.prefHeight <<1 )+5;
        confirm.layout();
        
        int labelWidth = changePassword.prefWidth > confirm.prefWidth ? changePassword.prefWidth : confirm.prefWidth;
        // The fields take four fifths of the width minus the label column and margins: a width of
        // 240 with labels 60 wide gives 192-60-10 = 122, starting at x 70.
        int inputFieldWidth = (panelWidth << 2) / 5 - labelWidth - 10;
        newPasswordField = new InputField(inputFieldWidth, 20);
        newPasswordField.setPassword(true);
        newPasswordField.offsetX = labelWidth + 5 + 5;
        newPasswordField.offsetY = offsetY;
        newPasswordField.drawsBackground = true;
        newPasswordField.layout();
        
        confirmPasswordField = new InputField(inputFieldWidth, 20);
        confirmPasswordField.setPassword(true);
        confirmPasswordField.offsetX = labelWidth + 5 + 5;
        confirmPasswordField.offsetY = offsetY + (changePassword.prefHeight <<1) +5;
        confirmPasswordField.drawsBackground = true;
        confirmPasswordField.layout();

        scrollPane.addChild(label);
        scrollPane.addChild(changePassword);
        scrollPane.addChild(confirm);
        scrollPane.addChild(newPasswordField);
        scrollPane.addChild(confirmPasswordField);
        screen.addChild(scrollPane);
        // The panel becomes visible only here, after all its children have been added.
        GameScreen.getInstance().setView1(screen);
    }
    
    
    /**
     * 显示登录表单菜单 
     * 显示登录、注册菜单信息
     */
    private void showLoginMenu() {
        loginButton = new TextWidget("登录");
        guestButton = new TextWidget("无需注册立即游戏");
        guestButton.foregroundColor = Painter.RED;
        menuButton = new TextWidget("菜单");
        okButton = new TextWidget("确定");
        deleteButton = new TextWidget("删除");
        exitButton = new TextWidget("关闭");
        selectButton = new TextWidget("选择");
        
        screen = HallManager.getInstance().openHallPanel();
        if (AccountConfig.currentUserId == null || AccountConfig.currentUserId.length() == 0) {
            screen.setCommands(menuButton, guestButton);
        } else {
            screen.setCommands(menuButton, loginButton);
        }
        buildLoginForm();
        GameScreen.getInstance().setView1(screen);
    }

    /**
     * 判断是否可以自动登录
     */
    public static boolean canAutoLogin() {
        if (!AccountConfig.whitelistBusy && GameConfig.getInstance().getLoginType() != 2) {
            return true;
        }
        return false;
    }
    
    /**
     * 显示用户注册成功提示信息
     */
    public final void onRegisterSuccess(RecordData accountData, boolean launchAfterRegister) {
        PopupUtil.closeDialog();
        if (callback == null) {
            Logger.logDiagnose("toShowModifySucc");
            GameConnection.getInstance().closeConnection();
            LoginManager.getInstance().releaseLoader();
            ServerListManager.getInstance().reset();
        }
        
        if (accountData == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("恭喜你注册成功！\n");
        buffer.append("帐号：" + accountData.account);
        // Masks the password with one asterisk per character, so "abc123" is shown as six
        // asterisks.
        if (AccountConfig.authSecret != null) {
            int length = AccountConfig.authSecret.length();
            StringBuffer tmp = new StringBuffer();
            for (int i = 0; i < length; i++) {
                tmp.append("*");
            }
            buffer.append("\n密码：" + tmp.toString());
        }
        
        buffer.append("\n昵称：" + accountData.nickname);
        buffer.append("\n性别：" + (accountData.gender == 0 ? "女" : "男"));
        // Makes the registered auth pair the current, remembered and auto-login credentials, so
        // the next login form and autoLogin use it.
        AccountConfig.loginEnabled = true;
        AccountConfig.hasSavedCredentials = true;
        AccountConfig.currentUserId = AccountConfig.authAccount;
        AccountConfig.currentPassword = AccountConfig.authSecret;
        buffer.append("\n如果您要修改个人资料，请登陆\n"+"http://portal.example/user/index.php");
        
        // The confirmation's OK button goes to CancelListener, not to this class's visit.
        LayoutVisitor listener = new CancelListener(this); 
        PopupUtil.showConfirm("提示", buffer.toString(), new TextWidget("确定"), null, listener);
        
    }
    
    /**
     * Dispatches first by reference to the known buttons, then by label text for buttons created
     * inline in dialogs. Because the okButton and confirmModifyButton instances are matched
     * earlier, a "确定" source reaches the text check only when it is another instance, such as the
     * farewell panel's button.
     */
    public final void visit(TextWidget source, Widget menu) {
        if (source == null) {
            return;
        }
        
        if (source == loginButton) {
            String name = null;
            String password = null;
            if (accountField != null) {
                name = accountField.getText();
            }
            if (passwordField != null) {
                password = passwordField.getText();
            }
            if (autoLoginBox != null) {
                autoLoginFlag = autoLoginBox.isChecked();
            }
            if (rememberBox != null) {
                rememberFlag = rememberBox.isChecked();
            }
            
            // The checks run in order and only the first failure is shown: empty account, empty
            // password, account characters, then a password shorter than 6 or containing
            // non-printable characters.
            if (name == null || "".equals(name)) {
                PopupUtil.showMessage("帐号不能为空！");
            } else if (password == null || "".equals(password)) {
                PopupUtil.showMessage("密码不能为空！");
            } else if (StringUtils.containsNonIdentifierChar(name)) {
                PopupUtil.showMessage("账号必须由字母、数子、下划线、.及@组成!");
            } else if (password.length() < 6 || StringUtils.containsNonPrintable(password)) {
                PopupUtil.showMessage("密码长度6~20字符，由字母、数子及特殊符号组成");
            } else {
                AccountConfig.currentUserId = name;
                AccountConfig.currentPassword = password;
                AccountConfig.loginEnabled = autoLoginFlag;
                AccountConfig.hasSavedCredentials = rememberFlag;
                PopupUtil.showSimpleMessage("正在登录...");
                // Login type 3 is chosen only when a stored user name exists and the typed pair
                // equals the stored auth pair; any other input is sent as type 2.
                if (AccountConfig.hasUserName && AccountConfig.currentUserId.equals(AccountConfig.authAccount)
                    && AccountConfig.currentPassword.equals(AccountConfig.authSecret)) {
                    GameConfig.getInstance().setLoginType((byte) 3);
                } else {
                    GameConfig.getInstance().setLoginType((byte) 2);
                }
                if(AccountConfig.loadLoginFlag()){
                    LoginManager.getInstance().setState((byte) 0);
                    LoginManager.getInstance().startRequest();
                }else{    
                    if (GameConfig.getInstance().getLoginType() == 3 && AccountConfig.autoLogin) {
                        LoginManager.getInstance().setState((byte) 2);
                        LoginManager.getInstance().startRequest();
                    } else {
                        ServerListManager.getInstance().loadServers();
                    }
                    DeviceInfo.isDebug();
                    GameConnection.getInstance().openSocket();
                }
            }
        } else if (source == guestButton) {//无需注册立即游戏
            quickLogin();
        } else if (source == menuButton) {
            // okButton and exitButton become the dialog's commands, and this object receives them
            // as its listener.
            PopupUtil.showListDialog(menuItems, okButton, exitButton, this);
        } else if (source == okButton) {
            PopupUtil.setPanelVisible(true);
            // A list item either opens its submenu or is handled by its trimmed name. Any other
            // source forwards the press to the widget that currently has focus.
            if (menu != null && menu instanceof ListItem) {
                ListItem menuItem = (ListItem) menu;
                if (menuItem.hasSubMenu()) {
                    DropdownMenu.openSubMenu(menuItem);
                } else {
                    String menuName = menu.name.trim();
                    if (menuName == null || menuName.length() == 0) {
                        return;
                    }
                    PopupUtil.setPanelVisible(true);
                    // Spaces are removed so that a padded label still equals its menuItems entry.
                    menuName = StringUtils.removeChars(menuName, " ");
                    if (menuName.equals(menuItems[0])) {
                        refreshAccountList(false);
                    } else if (menuName.equals(menuItems[1])) {
                        
                        PopupUtil.showConfirm("提示", "确认退出？", new TextWidget("否"), new TextWidget("是"), this);
                    }
                }
            } else {
                Widget selectedDrawable = GameScreen.getInstance().getSelected();
                if (selectedDrawable != null) {
                    selectedDrawable.fireCommand(source);
                }
            }
        } else if (source == exitButton) {
            PopupUtil.setPanelVisible(true);
        } else if (source == selectButton) {// 关闭账号选择界面
            // If the event did not carry an account bubble, the bubble that currently has focus is
            // used instead.
            if (menu == null || (menu != null && !(menu instanceof SpeechBubble))) {
                menu = GameScreen.getInstance().getSelected();
            }
            if (menu != null && menu instanceof SpeechBubble) {
                // Searches for the slot whose id equals the bubble's name and skips null slots.
                // The same index is then used to read userPasswords, so the two arrays must stay
                // aligned.
                int i = -1;
                String userId;
                int size = AccountConfig.userIds.length;
                for (int j = 0; j < size; j++) {
                    if ((userId = AccountConfig.userIds[j]) != null && userId.equals(menu.getName())) {
                        i = j;
                        break;
                    }
                }
                
                if (i != -1) {
                    accountField.setText(AccountConfig.userIds[i]);
                    if (AccountConfig.userPasswords[i] == null) {
                        passwordField.setText("");
                    } else {
                        passwordField.setText(AccountConfig.userPasswords[i]);
                    }
                }
            }
            // Closing view 4 removes the account list whether or not a match was found.
            GameScreen.getInstance().removeView(4);
        } else if (source == deleteButton) { 
            //删除列表中的一个用户信息
            Widget selected;
            // This runs only when the event's widget is not a bubble and the focused widget is
            // one. In any other case the delete press does nothing.
            if ((menu == null || (menu != null && !(menu instanceof SpeechBubble)))
                    && (selected = GameScreen.getInstance().getSelected()) != null && selected instanceof SpeechBubble) {
                int i = -1;
                String userId;
                int size = AccountConfig.userIds.length;
                for (int j = 0; j < size; j++) {
                    if ((userId = AccountConfig.userIds[j]) != null && userId.equals(selected.getName())) {
                        i = j;
                        break;
                    }
                }
                if (i != -1) {
                    // The slot is nulled rather than removed, which keeps the indexes of userIds
                    // and userPasswords aligned. The list is then rebuilt from the remaining
                    // non-null slots.
                    AccountConfig.userIds[i] = null;
                }
                refreshAccountList(true);
                return;
            }
        } else if (source == confirmModifyButton) {
            // 确认修改密码 获得修改后的密码
            String newPassword = newPasswordField.getText();
            // Both entries are trimmed first, so surrounding spaces count neither toward the 6 to
            // 20 length bounds nor toward equality. For example, "abc12" has 5 characters and is
            // rejected.
            newPassword = newPassword == null? null : newPassword.trim();
            String confirmPassword = confirmPasswordField.getText();
            confirmPassword = confirmPassword == null ? null : confirmPassword.trim();
            
            if (newPassword == null || newPassword.length() == 0){           
                PopupUtil.showMessage("请输入新密码和确认密码！");                
            } else if (confirmPassword == null || confirmPassword.length() == 0) {
                PopupUtil.showMessage("请输入新密码和确认密码！");
            } else if (newPassword.length() < 6
                       || confirmPassword.length() < 6
                       || newPassword.length() > 20
                       || confirmPassword.length() > 20) {
                PopupUtil.showMessage("新密码和确认密码必须6--20位！");
            } else if (StringUtils.containsNonPrintable(newPassword)
                       || StringUtils.containsNonPrintable(confirmPassword)) {
                PopupUtil.showMessage("密码必须由字母、数字和特殊符号组成！");
            } else if (!newPassword.equals(confirmPassword)) {
                PopupUtil.showMessage("新密码和确认密码必须一致！");                
            } else {
                PopupUtil.showNoticeWithCallback("正在为您修改密码...",new ExitListener(this));
                // The new password is stored as the auth secret before sending, so the packet and
                // any later comparisons use it.
                AccountConfig.authSecret = newPassword;
                MessageSender messageSender = MessageSender.getInstance();
                String username = AccountConfig.userName;
                String password = AccountConfig.authSecret;
                try {
                    PacketWriter packet = new PacketWriter(false);                    
                    // The payload is an int 0 followed by the user name and password as byte
                    // strings. Any exception is printed to standard error and nothing is shown to
                    // the user.
                    packet.writeInt(0);
                    packet.writeByteString(username);
                    packet.writeByteString(password);
                    messageSender.send(new Packet((short) 12, (short) 15, packet));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        } else if (source == cancelButton) {// 取消修改密码
            // Cancel goes to the stored callback with type 3. This class's own onReturn ignores the
            // type and returns to the login form.
            if (callback != null) {
                callback.onReturn((byte) 3);
            } else {
                backToLogin(false);
            }
        } else if ("是".equals(source.name)) {
            PopupUtil.refreshHall();
            screen = HallManager.getInstance().openPanel();
            TextLabel farewell = new TextLabel(screen.innerWidth >> 1);
            farewell.setText("更多精彩游戏\n尽在游戏频道\ngames.example");
            farewell.foregroundColor = Painter.WHITE;
            farewell.layout();
            // Centres the text: with an inner width of 240 and text 100 wide, the offset is 70.
            farewell.offsetX = farewell.posX = (screen.innerWidth - farewell.prefWidth) >> 1;
            farewell.offsetY = farewell.posY = (screen.innerHeight - farewell.prefHeight) >> 1;
            farewell.setHighlightFocus(false);
            
            screen.backgroundColor =0;
            TextWidget confirmButton = new TextWidget("确定");
            TextWidget quitButton = new TextWidget("退出");
            screen.setCommands(confirmButton, quitButton);
            screen.addChild(farewell);
            screen.setListener(this);
            GameScreen.getInstance().setView1(screen);
            screen.repaint();
            
        } else if ("否".equals(source.name)) {
            PopupUtil.refreshHall();
        } else if ("确定".equals(source.name)) {
            // Opens the page and then leaves the application after a delay; "退出" below exits
            // immediately.
            GameManager.getInstance().openUrl("http://games.example/home/wap/index.php");
            GameManager.getInstance().getMidlet().exitAfterDelay();
        } else if ("退出".equals(source.name)) {
            GameManager.getInstance().getMidlet().exit();
        }
    }  
    
    /**
     * Always returns true after rebuilding the login menu, which is how cancel from the completion
     * form comes back to the login form.
     */
    public final boolean onReturn(byte type) {
        backToLogin(false);
        return true;
    }
    
    /**
     * Only event type 0 from the login form's account field is handled. Emptying the account also
     * clears the password field if it still holds the saved password, so the saved password does
     * not stay on screen without an account, and the right command becomes guest play; any other
     * text makes it login.
     */
    public final void visit(Widget accountField, byte eventType) {
        String name;
        if (accountField == null) {
            return;
        }
        switch (eventType) {
            case 0:
                if (accountField == this.accountField) {
                    name = this.accountField.getText();
                    if (name == null || "".equals(name)) {
                        if (passwordField != null && AccountConfig.currentPassword != null && AccountConfig.currentPassword.equals(passwordField.getText())) {
                            passwordField.setText("");
                        }
                        screen.setRightCommand(guestButton);
                    } else {
                        screen.setRightCommand(loginButton);
                    }
                    screen.repaint();
                }
                break;
            default:
        }
    }
    
    
    /**
     * 显示账号列表框 在输入框下
     *  @param rebuild true表示清空已有的列表再显示，false则不需要清空
     */
    private void refreshAccountList(final boolean rebuild) {
       if (AccountConfig.userIds == null || AccountConfig.userIds.length == 0 ) {
            PopupUtil.showMessage("未保存帐号记录...");
            return;
        }
        
        int nullCount = 0;
        int length = AccountConfig.userIds.length;
        for (int i = 0; i < length; i++) {
            if (AccountConfig.userIds[i] == null) {
                nullCount++;
            }
        }
        
        if (nullCount == length) {
            if (rebuild) {
                GameScreen.getInstance().removeView4();
            }
            return;
        } else {
            // With rebuild false, a previously built panel is shown again without re-reading the
            // ids. Only rebuild true builds it anew from the current slots.
            if (!rebuild) {
                if (accountPanel != null) {
                    GameScreen.getInstance().setView4(accountPanel);
                    return;
                }
            } else {
                accountPanel.removeAllChildren();
                accountPanel = null;
            }
            // The panel sits directly below the account field at the same width. Without the
            // field, it is centred horizontally at half the screen width, a quarter of the way
            // down.
            accountPanel = new ScrollContainer();
            if (accountField != null) {
                accountPanel.offsetX = accountField.offsetX;
                accountPanel.offsetY = accountField.offsetY + accountField.prefHeight;
                accountPanel.posX = accountPanel.offsetX;
                accountPanel.posY = accountPanel.offsetY;
                accountPanel.width = accountPanel.prefWidth = accountField.prefWidth;
                // The account field is hidden before the list opens over the space below it.
                accountField.onHide();
            } else {
                accountPanel.offsetX = GameScreen.getInstance().getWidth() >> 2;
                accountPanel.offsetY = (GameScreen.getInstance().getHeight() >> 2);
                accountPanel.posX = accountPanel.offsetX;
                accountPanel.posY = accountPanel.offsetY;
                accountPanel.width = accountPanel.prefWidth = (GameScreen.getInstance().getWidth() >> 1);
            }
            // The visible height is a quarter of the screen. Each row is one font height plus 2
            // pixels, so more rows than fit must be scrolled.
            accountPanel.height = (GameScreen.getInstance().getHeight() >> 2);
            accountPanel.drawsBorder = true;
            accountPanel.drawsBackground = true;
            int panelWidth = accountPanel.prefWidth;
            int panelHeight = accountPanel.getRenderer().getFontHeight() + 2;
            accountPanel.setFlags((byte) 1);
            accountPanel.setLinearLayout(new LinearLayout(1, 1));

            for (int i = 0; i < length; i++) {
                if(AccountConfig.userIds[i] != null){
                    // Each bubble gets selectButton as its command. Select and delete find the
                    // matching slot by comparing the bubble's name with these ids.
                    SpeechBubble accountLabel = new SpeechBubble(panelWidth, panelHeight);
                    accountLabel.showMessage(AccountConfig.userIds[i]);
                    accountLabel.setListener(this);
                    accountLabel.setCommand(selectButton);    
                    accountPanel.addChild(accountLabel);   
                }
            }
            accountPanel.setCommands(selectButton, deleteButton);
            accountPanel.setListener(this);
            accountPanel.layout();
            GameScreen.getInstance().setView4(accountPanel);
        }
    }
    
    
    /**
     * 实现快速登录 
     */
    private void quickLogin() {
        RecordStoreManager loginConfigInfo = new RecordStoreManager("RMS_LOGIN_CONFIG_INFO");
        int count = loginConfigInfo.getRecordCount();
        if(count ==0){
            
            InputStream inputStream = loginConfigInfo.getClass().getResourceAsStream("/mids/login.data");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            
            String responseStr = null;
            try {
                // available() sets the buffer size. If reading fails, responseStr stays null and
                // is still passed to parseServerList.
                byte[] defaultData = new byte[inputStream.available()];
                dataInputStream.readFully(defaultData);
                responseStr = new String(defaultData, "UTF-8");                
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try 
                {
                    // Errors while closing the streams are ignored, so a failed close cannot stop
                    // the login that follows.
                    inputStream.close();
                    dataInputStream.close();
                } 
                catch (Exception err) {}
            }
            LoginManager.getInstance().parseServerList(responseStr);
        }
        PopupUtil.showTitledMessage("免注册快速登录...","首次登录可能要较长时间，请耐心等待！");
        if(AccountConfig.loadLoginFlag()){
            LoginManager.getInstance().setState((byte) 0);
            LoginManager.getInstance().startRequest();
        }else{    
            AccountConfig.loadUserAccounts();
        }
       
        if (AccountConfig.hasUserName) {
            if(AccountConfig.loadLoginFlag()){
            }else{
                if (AccountConfig.autoLogin) {
                    LoginManager.getInstance().setState((byte) 2);
                    LoginManager.getInstance().startRequest();
                } else {
                    ServerListManager.getInstance().loadServers();
                }
            }
            GameConfig.getInstance().setLoginType((byte) 3);
        } else {
            if(AccountConfig.loadLoginFlag()){
            }else{
                LoginManager.getInstance().setState((byte) 2);
                LoginManager.getInstance().startRequest();
            }
            GameConfig.getInstance().setLoginType((byte) 4);
         }
         // The socket is opened only on the path where the login flag is not set; the other path
         // relies on the LoginManager request started above.
         if(!AccountConfig.loadLoginFlag()){
            DeviceInfo.isDebug();
            GameConnection.getInstance().openSocket();
         }
    }
    
}
