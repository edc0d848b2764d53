package com.miretia.gms;

/**
 * The site's login pages, loaded in place. The site's success marker returns REQUEST_SUCCESS,
 * the back key REQUEST_BACK.
 */
public class LoginActivity extends MainWebViewActivity {

    @Override
    protected boolean checkUrl(String url) {
        if (url.equals(MainActivity.firstUrl + "/:login_success")) {
            setResult(MainActivity.REQUEST_SUCCESS);
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(MainActivity.REQUEST_BACK);
        finish();
    }
}
