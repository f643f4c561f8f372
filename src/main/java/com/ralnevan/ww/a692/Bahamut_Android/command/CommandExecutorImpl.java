package com.ralnevan.ww.a692.Bahamut_Android.command;

import android.net.Uri;

import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommandExecutorImpl implements CommandExecutor {

  public CommandExecutorImpl(WebGameFrameworkActivity activity){
    this.activity = activity;
  }
  
  @Override
  public void register(String path, Command command) {
    // A second registration under the same path replaces the first.
    map.put(path, command);
  }

  @Override
  public void execute(final String url) throws UnsupportedCommandException {
    Uri uri = Uri.parse(url);
    String path = uri.getPath();
    // The fragment stays encoded until it has been split, so an encoded & or = inside a value does
    // not break the pairs. For example, "#cbid=3" gives {cbid: "3"}.
    Map<String, String> params = parseFragment(uri.getEncodedFragment());
    Command command = map.get(path);
    if (command == null) {
      throw new UnsupportedCommandException(url);
    }
    command.execute(activity, params);
  }

  /**
   * Parse the fragment string and set the key-value pairs in Map
   * 
   * @param fragment
   * @return map
   */
  protected Map<String, String> parseFragment(final String fragment) {
    Map<String, String> hash = new HashMap<String, String>();
    // A null or empty fragment yields an empty map rather than null, so commands can call get
    // without a null check.
    if (fragment != null && fragment.length() > 0) {
      String[] pairStrings = fragment.split("&");
      for (String s : pairStrings) {
        String[] array = s.split("=");
        // Pieces without exactly two parts are dropped. "a=b=c" splits into three and "a=" into
        // one, because split removes the trailing empty string, so empty values are lost too.
        if (array.length == 2) {
          hash.put(Uri.decode(array[0]), Uri.decode(array[1]));
        }
      }
      return hash;
    } else {
      return hash;
    }
  }

  @Override
  public String getJSInterfaces() {
    StringBuilder jsInterfaces = new StringBuilder();
    
    //Get every registered command's JSInterface
    Iterator<String> it = map.keySet().iterator();
    // The snippets follow HashMap iteration order, not registration order.
    while(it.hasNext()) {
      String key = it.next();
      jsInterfaces.append(map.get(key).getJSInterface());
    }
    
    return jsInterfaces.toString();
  }

  private Map<String, Command> map = new HashMap<String, Command>();
  
  private WebGameFrameworkActivity activity;
}
