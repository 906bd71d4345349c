<html><body>
<a class="button" href="http://downloads.example/files/AppPLUSv6.10.apk">Download</a>
</body></html>
