/*
 * A MIDlet for typing a text and saving it as a .txt file on the device's file system. From the
 * menu the user types into a text box, previews it on a form, then browses folders in a list and
 * picks a file name. Saving writes the text as UTF-8 bytes. The browser and the save step share
 * the path in name and the connection in fc. TO_enter must change name before TO_anotherList
 * relists it.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class NET_Lizard extends MIDlet implements CommandListener{
	public String name = "/", ss[];
	public List l, lmenu;
	public Form f,fabout,fexit,fname;
	public TextField tf,tftxt;
	public TextBox tb;
	public Alert a,aerror;
	public Display display;
	public Command open, save,back,ok,go, back2,next,back3,back4,done,back5;
	public DataOutputStream dos;
	public FileConnection fc;
	public Enumeration e;
	public Image image;
	
	public NET_Lizard() {
		String listmname[] = { "Создать", "О программе","Выход" };
		l = new List("", List.IMPLICIT);
		lmenu = new List("Меню", List.IMPLICIT,listmname,null);
		f = new Form("Просмотр текста");
		fname = new Form("Введите ... ...");
		fabout = new Form("О программе");
		fexit = new Form("Типы");
		tf = new TextField("Имя:", "",30, TextField.ANY);
		tftxt = new TextField("Расширение:", ".txt",10, TextField.UNEDITABLE);
		tb = new TextBox("Ввод:", "",999999,TextField.ANY); 
		a = new Alert("Тип:","Сохранено!", null, AlertType.INFO);
		a.setTimeout(3000);
		aerror = new Alert("Тип:","Ошибка!", null, AlertType.ERROR);
		open = new Command("Открыть", Command.OK, 0);
	    save = new Command("Просмотр", Command.OK, 0); 
	    go = new Command("Выбор", Command.OK, 0); 
	    ok = new Command("Выбор", Command.OK, 1); 
	    done = new Command("Сохранить", Command.OK, 0); 
	    back5 = new Command("Назад", Command.BACK, 2);
	    next = new Command("Сохранить", Command.OK, 0);
	    back = new Command("Закрыть", Command.CANCEL, 2);
	    back2 = new Command("Назад", Command.BACK, 2);  
	    back3 = new Command("Назад", Command.BACK, 2);  
	    back4 = new Command("Назад", Command.BACK, 2);  
	    fname.append(tf);
	    fname.append(tftxt);
	    l.addCommand(open);
	    l.addCommand(ok); 
	    l.addCommand(back);
	    f.addCommand(next);
	    f.addCommand(back3);
	    fname.addCommand(back5);
	    fname.addCommand(done);
	    fabout.addCommand(back4);
	    lmenu.addCommand(go);
	    tb.addCommand(save);
	    tb.addCommand(back2);
	    l.setCommandListener(this);
	    f.setCommandListener(this);
	    fname.setCommandListener(this);
	    fabout.setCommandListener(this);
	    tb.setCommandListener(this);
	    lmenu.setCommandListener(this);
	    // Pressing select on an entry fires open, so it enters that folder.
	    l.setSelectCommand(open);
	    lmenu.setSelectCommand(go);
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(lmenu);
	}
	protected void pauseApp() {
	}
	protected void destroyApp(boolean unconditional) {
		fexit.append("<Перевод: [J.D.E]>");
        Display.getDisplay(this).setCurrent(fexit);
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == open) {
			// The chosen entry is appended to the path, then the new path is listed. A file name
			// also gets appended; listing it then fails and the catch in TO_anotherList steps back
			// up.
			int selected  = l.getSelectedIndex(); 
			TO_enter(l.getString(selected));
			TO_anotherList();
		}else if (c == next) {
			TO_anotherList();
			// The browser starts from whatever folder name last held, not always from the roots.
			Display.getDisplay(this).setCurrent(l);
		}else if (c == save) {
			f.deleteAll();
			f.append(tb.getString());
			Display.getDisplay(this).setCurrent(f);
		}else if (c == back) {
			Display.getDisplay(this).setCurrent(tb);		
		}else if (c == back3) {
			Display.getDisplay(this).setCurrent(tb);		
		}else if (c == back4) {
			Display.getDisplay(this).setCurrent(lmenu);		
		}else if (c == back5) {
			Display.getDisplay(this).setCurrent(l);		
		}else if (c == ok) {
			// Resets the file name to the default each time the name form opens.
			tf.setString("NET_Lizard"); 
      	    Display.getDisplay(this).setCurrent(fname);
		}else if (c == done) {
	  	    // The alert shows first, then the display returns to the text box whether the save
	  	    // worked or not.
	  	    Display.getDisplay(this).setCurrent(TO_save() ? a : aerror,tb);
		}else if (c == back2) {
			Display.getDisplay(this).setCurrent(lmenu);
		}else if (c == go) {
			int id = lmenu.getSelectedIndex();
			if (id == 0)  { 
				tb.setString("Вводите текст.");
		  	    Display.getDisplay(this).setCurrent(tb);    
			}
			else if (id == 1)  {
				fabout.deleteAll();
				fabout.append(">>Примечание: После создания текстового файла. Откройте его в любом текстовом редакторе или MiniCommander ,MobyExplorer.");
		  	    Display.getDisplay(this).setCurrent(fabout); 
			}
			else if (id == 2)  {
				// destroyApp shows fexit before notifyDestroyed ends the MIDlet.
				destroyApp(false);
				notifyDestroyed();
			}
		}
	}
	
	public void TO_anotherList() {
		try{
				l.deleteAll();
				if ("/".equals(name)) {
					// At the top level the entries are the file system roots, with no ".." entry.
					e = FileSystemRegistry.listRoots();
					l.setTitle("Выберите путь");
				} else {
					fc = (FileConnection) Connector.open("file:///" + name);
					e = fc.list();
					// The ".." entry lets the user step up one level through TO_enter.
					l.append("..", Image.createImage("/img/back.png"));
					l.setTitle(name);
				}
  
				while (e.hasMoreElements()) {
					String entry = (String) e.nextElement();
					// Folder entries from list() end in "/", which picks the folder icon.
					if (entry.endsWith("/")) {
						image = Image.createImage("/img/package.png");
					}else {
						image = Image.createImage("/img/file.png");
					}
					l.append(entry, image);
				}
				if(fc != null) {
					fc.close();
				}
		}catch(IOException e){
			// not a folder, or it can't be read: back to the one above
			if (!"/".equals(name)) {
				// Steps up and relists. The failure can repeat upward until the roots are reached.
				TO_enter("..");
				TO_anotherList();
			}
			Display.getDisplay(this).setCurrent(aerror, l);
		}
	}
	
	public void TO_enter(String t) {
		if (name.equals("/")) {
			name = t;
		} else if (t.equals("..")) {
			// step up to the parent directory, or back to the roots
			int ls = name.lastIndexOf('/', name.length() - 2);
			if (ls != -1) {
				name = name.substring(0, ls + 1);
			} else {
				name = "/";
			}
		} else {
			name += t;
		}
	}
	
	public boolean TO_save() {
		try{
			int selected = l.getSelectedIndex();	
			String target, dir = "/".equals(name) ? "file:///" : "file:///" + name;
			if (!l.getString(selected).endsWith("/")){
				target = dir; 
			}else{
				target = dir + l.getString(selected);
			}
			fc = (FileConnection)Connector.open(target + tf.getString() + ".txt");
			// create() throws IOException if the file already exists. That case returns false, so
			// the error alert shows.
			fc.create();
			fc.setWritable(true);
			dos = fc.openDataOutputStream();
			// Encoding as UTF-8 keeps non-Latin text such as Cyrillic intact.
			dos.write(tb.getString().getBytes("UTF-8"));
			dos.close();
			return true;
		}catch(IOException ex){
			return false;
		}
	}
}
